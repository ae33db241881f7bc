/*
 * Defines a DOM element contract whose anchor attribute points to a content element and has its
 * variable references expanded.
 */
package stardust.project.dom.shared;

import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.ContentElement;

public interface AnchorHolder extends DomElement {

	/**
	 * Reference to some element.
	 */
	@NotNull
	VariableAwareAttributeValue<ContentElement> getAnchor();

}

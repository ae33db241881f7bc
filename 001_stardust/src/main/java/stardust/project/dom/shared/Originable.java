package stardust.project.dom.shared;

import com.intellij.util.xml.Convert;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.dom.converters.project.ProjectItemOriginConverter;

/**
 * DOM element that can name the module defining its original, which takes precedence when
 * resolving variables.
 */
public interface Originable extends DomElement {

	/**
	 * Refers to the module where the original element is defined.
	 */
	@Convert(ProjectItemOriginConverter.class)
	@NotNull GenericAttributeValue<HelpModule> getOrigin();

}

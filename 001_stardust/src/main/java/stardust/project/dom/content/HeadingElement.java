/*
 * Common base for heading tags, giving each an anchor attribute and a caps attribute parsed as
 * CapitalizationMode.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract  class HeadingElement extends ContentElement
{
	@NotNull
	public abstract VariableAwareAttributeValue<String> getAnchor();

	@NotNull
	public abstract VariableAwareAttributeValue<CapitalizationMode> getCaps();

}

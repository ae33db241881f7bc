/*
 * DOM binding for an icon tag with a required alt text attribute and an optional retina flag.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Required;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract  class Icon extends ContentElement
{
	@Required
	@NotNull
	public abstract VariableAwareAttributeValue<String> getAlt();

	@NotNull
	public abstract VariableAwareAttributeValue<Boolean> getRetina();
}

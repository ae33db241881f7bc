/*
 * DOM binding for a folder element whose only declared attribute is its anchor.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract  class Folder extends ContentElement
{
	@NotNull
	public abstract VariableAwareAttributeValue<String> getAnchor();

}

/*
 * DOM binding for an index keyword tag that carries one integer weight attribute.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract  class IndexKeyword extends ContentElement
{
	@NotNull
	public abstract VariableAwareAttributeValue<Integer> getWeight();

}

/*
 * XML DOM element for a title tag, exposing a capitalization mode and an alternative title as
 * attributes.
 */
package stardust.project.dom.content;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class Title extends ContentElement
{
   @NotNull
   public abstract VariableAwareAttributeValue< CapitalizationMode > getCaps();

   @NotNull
   public abstract VariableAwareAttributeValue< String > getAlternativeTitle();
}

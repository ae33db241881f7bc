/*
 * Adds a stubbed name attribute to DomItem and shows the item as its name followed by its id in
 * parentheses. For example, name Intro and id p1 give Intro (p1).
 */
package stardust.project.dom.config.items.base;

import com.intellij.util.xml.Stubbed;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.Utils;

public abstract class NamedDomItem extends DomItem
{
   @Stubbed
   @NotNull
   public abstract VariableAwareAttributeValue<String> getName();

   /**
    * {@inheritDoc}
    */
   @Override
   @NotNull
   public String getDisplayName()
   {
      return Utils.unknownIfNull(getName().getValue()) + " (" + getId().getStringValue() + ")";
   }
}

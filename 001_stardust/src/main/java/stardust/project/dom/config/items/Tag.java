/*
 * Defines a tag element that is identified by its name attribute instead of an id attribute,
 * offers no completion tip and shows that name in its quick-navigation tooltip.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.base.DomItem;
import stardust.util.StardustMessages;

public abstract class Tag extends DomItem
{
   /**
    * Returns null so that completion shows no module tip for tags.
    */
   @Override
   @Nullable
   public String getCompletionTipToDisplay()
   {
      return null;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   @NotNull
   public String getQuickNavTooltip()
   {
      return StardustMessages.getInstance().getMessage("config.tag", getId().getStringValue());
   }

   @Override
   @Attribute("name")
   @NotNull
   public abstract GenericAttributeValue<Object> getId();

}

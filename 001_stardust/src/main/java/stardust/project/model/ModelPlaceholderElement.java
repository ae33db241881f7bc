/*
 * Model node for an XML tag child under a tag element; it shares the parent's owner, passes false
 * for the flag that text elements pass as withNotifications, and always reports empty text.
 */
package stardust.project.model;

import com.intellij.psi.xml.XmlTagChild;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModelPlaceholderElement extends ModelBaseElement<XmlTagChild>
{

   ModelPlaceholderElement(@NotNull ModelTagElement parent, @Nullable String product, @NotNull XmlTagChild baseElement)
   {
      super(parent.owner, parent, product, baseElement, false);
   }

   @Override
   public @NotNull String getTextContent()
   {
      return "";
   }

   @Override
   public @NotNull String getRawTextContent()
   {
      return "";
   }
}

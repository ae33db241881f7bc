/*
 * Describes a resource element whose file attribute is turned into a PsiFile by
 * ResourceFileConverter. For completion it shows the resource icon and a tip built from the file
 * attribute's text, in place of the module tip that DomItem would give.
 */
package stardust.project.dom.config.items;

import com.intellij.psi.PsiFile;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.Stubbed;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.converters.project.ResourceFileConverter;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;

public abstract class Resource extends DomItem
{
   @Override
   @Nullable
   public String getCompletionTipToDisplay()
   {
      return StardustMessages.getInstance().getMessage("config.file", getFile().getStringValue());
   }

   @Override
   @NotNull
   public Icon getCompletionIcon()
   {
      return StardustIcons.Res;
   }

   /**
    * Marked as stubbed, so the file attribute is kept in the DOM stubs along with the converted
    * PsiFile reference.
    */
   @Stubbed
   @Convert(value = ResourceFileConverter.class)
   @NotNull
   public abstract GenericAttributeValue<PsiFile> getFile();

}

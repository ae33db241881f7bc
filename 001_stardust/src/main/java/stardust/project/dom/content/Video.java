/*
 * XML DOM element for a video tag, with a src converted by VideoSrcConverter to a binary file, a
 * required title and integer size attributes.
 */
package stardust.project.dom.content;

import com.intellij.psi.PsiBinaryFile;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.Required;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.converters.content.VideoSrcConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * Represents a video.
 * 
 */
public abstract class Video extends ContentElement
{
   @Convert(VideoSrcConverter.class)
   @NotNull
   public abstract VariableAwareAttributeValue< PsiBinaryFile > getSrc();

   @NotNull
   public abstract VariableAwareAttributeValue< Integer > getHeight();

   @Required
   @NotNull
   public abstract VariableAwareAttributeValue< String > getTitle();

   @NotNull
   public abstract VariableAwareAttributeValue< Integer > getWidth();

   public static class Helpers
   {
      public static boolean isExternalUrl(String src)
      {
         return src.startsWith("http://") || src.startsWith("https://")
               || src.startsWith("mailto:");
      }
   }
}

/*
 * Rewrites each img tag in a subtree into a video tag that points at one file name fixed at
 * construction.
 */
package stardust.project.model.transformers;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.xml.XmlTag;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ImgToVideoTransformer extends ElementRuleBasedTransformer
{
   /**
    * Becomes the src of every converted tag, replacing whatever src the img had.
    */
   private final String videoFileName;

   public ImgToVideoTransformer(String videoFileName)
   {
      this.videoFileName = videoFileName;
   }

   @Override
   protected @NotNull Map<String, List<Pair<MatchRule, UpdateRule>>> getRules()
   {
      // img tags are renamed to video; src becomes the stored file name and alt moves into title.
      return Map.of(
         "img",
         Collections.singletonList(
            Pair.create(
               MatchRule.of("img"),
               UpdateRule.to("video")
                  .with("src")
                  .without("alt")
                  .without("border-effect")
                  .without("animated")
                  .with("title")
                  .withPropUpdater("src", xmlTag -> videoFileName)
                  .withPropUpdater("title", xmlTag -> {
                     // alt is still present here because UpdateRule sets its listed attributes
                     // before it removes the ones marked without.
                     var alt = xmlTag.getAttributeValue("alt");
                     // Returning null makes UpdateRule delete title, so an img with an empty or
                     // missing alt gets no title.
                     return StringUtil.isNotEmpty(alt) ? alt : null;
                  })
            )
         )
      );
   }
}

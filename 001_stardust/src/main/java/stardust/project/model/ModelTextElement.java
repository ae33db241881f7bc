/*
 * Model node for an XML text child: raw content is the PSI text as written, while content drops
 * CDATA wrappers, unescapes the text between them and interpolates the joined result.
 */
package stardust.project.model;

import com.intellij.psi.xml.XmlText;

import java.util.regex.Pattern;

import nebula.util.StringUtilsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelTextElement extends ModelBaseElement<XmlText>
{
   /**
    * Group 1 captures one section's body, and the reluctant quantifier ends it at the first ']]>'.
    */
   private static final Pattern CDATA = Pattern.compile("<!\\[CDATA\\[(.*?)]]>", Pattern.DOTALL);

   ModelTextElement(
      @NotNull ModelTagElement parent,
      @Nullable String product,
      @NotNull XmlText baseElement,
      boolean withNotifications
   )
   {
      super(parent.owner, parent, product, baseElement, withNotifications);
   }

   @NotNull
   @Override
   public String getTextContent()
   {
      var rawText = getRawTextContent();
      // CDATA wrappers are stripped and only the text outside them is HTML-unescaped, so their content is kept verbatim; the
      // non-greedy match with DOTALL handles several multi-line sections separately.
      var matcher = CDATA.matcher(rawText);
      var unescaped = new StringBuilder();
      // Index just past the previous CDATA match, so each loop pass appends the plain run before a
      // section and then that section's body.
      int last = 0;
      while (matcher.find())
      {
         unescaped.append(StringUtilsKt.unescapeHtml(rawText.substring(last, matcher.start())));
         unescaped.append(matcher.group(1));
         last = matcher.end();
      }
      // Appends the tail after the last section, or the whole text when none was found; e.g. for
      // 'x<![CDATA[y]]>z' the loop adds unescaped 'x' and then 'y' as is, and this line adds
      // unescaped 'z'.
      unescaped.append(StringUtilsKt.unescapeHtml(rawText.substring(last)));
      var textNoVars = unescaped.toString();
      // Interpolation runs last on the joined text, so CDATA bodies are interpolated too, not only
      // the unescaped runs.
      return interpolateString(textNoVars);
   }

   @NotNull
   @Override
   public String getRawTextContent()
   {
      return getBaseElement().getText();
   }
}

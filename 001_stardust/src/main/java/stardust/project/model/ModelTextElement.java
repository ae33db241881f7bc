package stardust.project.model;

import com.intellij.psi.xml.XmlText;

import java.util.regex.Pattern;

import nebula.util.StringUtilsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelTextElement extends ModelBaseElement<XmlText>
{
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
      // CDATA wrappers are stripped before HTML unescaping so their content is kept verbatim; the
      // non-greedy match with DOTALL handles several multi-line sections separately.
      var textNoVars = StringUtilsKt.unescapeHtml(CDATA.matcher(rawText).replaceAll("$1"));
      // Interpolation runs last, on already unescaped text, so variable references inside CDATA
      // get resolved too.
      return interpolateString(textNoVars);
   }

   @NotNull
   @Override
   public String getRawTextContent()
   {
      return getBaseElement().getText();
   }
}

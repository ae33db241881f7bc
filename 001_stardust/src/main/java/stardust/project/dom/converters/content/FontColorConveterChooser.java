/*
 * Validates a font color attribute. A value is accepted if it is exactly a key of
 * ColorInfo.AVAILABLE_COLORS or if it matches Utils.COLOR_RX. Completion lists the named colors,
 * each with a swatch icon and its hex string. For a value that does not resolve, the quick fixes
 * offer each named color that equals the value ignoring case, and a fix that removes the
 * attribute.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;
import com.intellij.writerside.nebula.util.color.ColorInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.inspections.fixes.RemoveAttribute;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public class FontColorConveterChooser extends ResolvingConverter<String> {
  @Override
  public @NotNull Collection<? extends String> getVariants(ConvertContext convertContext) {
    return ColorInfo.AVAILABLE_COLORS().keySet();
  }

  @NotNull
  public LocalQuickFix @Nullable [] getQuickFixes(ConvertContext context) {
    // The cast has no check, so quick fixes rely on the invocation element being a
    // VariableAwareAttributeValue.
    VariableAwareAttributeValue attr = (VariableAwareAttributeValue) context.getInvocationElement();
    List<LocalQuickFix> result = new ArrayList<>();
    // Offer the known color names that differ from the value only in case
    for (String colorName : ColorInfo.AVAILABLE_COLORS().keySet()) {
      // For example, if the table held "red", a value of "RED" would get one fix that rewrites it
      // to "red".
      if (colorName.equalsIgnoreCase(attr.getStringValue()))
        result.add(new LocalQuickFix() {
          @Override
          public @Nls @NotNull String getFamilyName() {
            return getName();
          }

          @Override
          public @Nls @NotNull String getName() {
            return StardustMessages.getInstance().getMessage("converters.change.color.value", colorName);
          }

          @Override
          public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
            // Writes through the DOM value captured when the fix was built.
            attr.setStringValue(colorName);
          }
        });
    }
    XmlAttribute xmlAttribute = attr.getXmlAttribute();
    // The remove fix is offered only when a real XML attribute backs the value. A smart pointer
    // holds it so the fix still finds the attribute after PSI changes.
    if (xmlAttribute != null)
      result.add(new RemoveAttribute(SmartPointerManager.createPointer(xmlAttribute)));
    return result.toArray(new LocalQuickFix[0]);
  }

  @Override
  public String getErrorMessage(@Nullable String s, ConvertContext context) {
    return StardustMessages.getInstance().getMessage("converters.unknown.color", s);
  }

  @Override
  public @Nullable LookupElement createLookupElement(String color) {
    // Entries come from getVariants, so the name is a table key and get finds its color info.
    ColorInfo colorInfo = ColorInfo.AVAILABLE_COLORS().get(color);
    return LookupElementBuilder.create(color)
                               .withIcon(colorInfo.asIcon())
                               .withTypeText(colorInfo.getHexString(), true);
  }

  @Override
  public @Nullable String fromString(@Nullable String s, ConvertContext convertContext) {
    if (s == null)
      return null;
    // This comparison is case-sensitive. A name that differs only in case falls through to the
    // regex, and if the regex rejects it, the case-fix quick fixes apply.
    if (ColorInfo.AVAILABLE_COLORS().containsKey(s))
      return s;
    return Utils.COLOR_RX.matcher(s).matches()
           ? s
           : null;
  }

  @Override
  public @Nullable String toString(@Nullable String s, ConvertContext convertContext) {
    // Text is stored unchanged, so a color is written back exactly as it was read.
    return s;
  }
}

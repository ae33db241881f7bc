/*
 * Links tooltip terms to the entries of the help module's glossary. The provider matches attribute
 * values through two PsiRefUtil patterns and attaches one TooltipReference to each matched
 * element. That reference resolves by looking up the attribute's text among the glossary item ids,
 * and points at the id attribute value of the matching term.
 */
package stardust.project.navigation;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.util.PsiRefUtil;

public class TooltipReferenceProvider extends StardustReferenceProviderBase {
    @Override
    @NotNull
    public ElementPattern<?> getPattern() {
        // A match on either pattern is enough; one is built from "term" and "tooltip", the other
        // from "name" and "term".
        return StandardPatterns.or(PsiRefUtil.patternForValueOf("term", "tooltip", false),
                PsiRefUtil.patternForValueOf("name", "term", false));
    }

    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull ProcessingContext processingContext) {
        return new PsiReference[]{new TooltipReference(psiElement)};
    }

    public static class TooltipReference extends HelpModuleBasedReference {
        public TooltipReference(@NotNull PsiElement element) {
            super(element);
        }

        @Nullable
        @Override
        protected PsiElement extractFromModule(@NotNull HelpModule helpModule) {
            var glossary = helpModule.getGlossary();
            // A module without a glossary leaves the reference unresolved.
            if (glossary == null) return null;
            var tooltipId = Optional.ofNullable(getAttributeValueElement())
                    .map(XmlAttributeValue::getValue)
                    .orElse(null);
            if (tooltipId == null) return null;
            // Ids are compared by exact string equality. A matching term whose id has no XML
            // attribute value is skipped, so a later term with the same id can still be returned.
            // With no match the result is null.
            return glossary.getItems()
                    .stream()
                    .filter(glossaryTerm -> tooltipId.equals(glossaryTerm.getId().getStringValue()))
                    .map(glossaryTerm -> glossaryTerm.getId().getXmlAttributeValue())
                    .filter(Objects::nonNull).findFirst().orElse(null);
        }
    }
}

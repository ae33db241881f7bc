/*
 * Resolves each filter name listed in an include tag's use-filter value to the filter attributes
 * that carry that name inside the included element. getReferencesByElement uses TokenFilterParser
 * to split the value into one FilterReference per token. multiResolve then follows the include's
 * element-id reference to the target element and finds its model counterpart in the article. From
 * there it collects every filterable element whose filter lists the same name. The reference is
 * poly-variant because several elements may share one filter name.
 */
package stardust.project.navigation;

import com.google.common.base.Strings;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.BiFunction;

import nebula.util.TokenFilterParser;

import org.jetbrains.annotations.NotNull;

import stardust.project.content.article.model.Article;
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator;
import stardust.util.PsiRefUtil;

public class UseFilterReferenceProvider extends SeparatedListReferenceProviderBase {
    @Override
    @NotNull
    public ElementPattern getPattern() {
        return PsiRefUtil.patternForValueOf("use-filter", "include", false);
    }

    @Override
    public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        if (element instanceof XmlAttributeValue) {
            var elementText = ((XmlAttributeValue) element).getValue();
            // getValue has no quotes, so the token offsets count from the first character inside
            // them.
            var tokens = TokenFilterParser.parse(elementText).getTokens();
            // +1 skips the opening quote of the attribute value
            return tokens.stream()
                    .map(token -> constructReference().apply(element, TextRange.from(token.getNameOffset() + 1, token.getNameLength())))
                    .toArray(PsiReference[]::new);
        } else {
            return new PsiReference[0];
        }
    }

    @Override
    protected BiFunction<PsiElement, TextRange, PsiReference> constructReference() {
        // Each call returns a fresh constructor reference, applied once per token above.
        return FilterReference::new;
    }

    public static class FilterReference extends PsiPolyVariantReferenceBase<PsiElement> implements StardustContentReference {
        public FilterReference(@NotNull PsiElement element, TextRange rangeInElement) {
            super(element, rangeInElement);
        }

        @Override
        public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
            if (!(getElement() instanceof XmlAttributeValue)) return ResolveResult.EMPTY_ARRAY;

            // getText includes the quotes, which is why the ranges were shifted by one: for the
            // text web wrapped in quotes, the range 1..4 yields web.
            var valueElementText = getElement().getText();
            if (Strings.isNullOrEmpty(valueElementText)) return ResolveResult.EMPTY_ARRAY;
            var tokenText = getRangeInElement().substring(valueElementText);
            if (StringUtil.isEmptyOrSpaces(tokenText)) return ResolveResult.EMPTY_ARRAY;

            // The reserved name empty resolves to the attribute value itself, so it counts as
            // resolved without any lookup.
            if ("empty".equals(tokenText)) {
                return new ResolveResult[]{new PsiElementResolveResult(getElement())};
            }

            var xmlAttributeValue = (XmlAttributeValue) getElement();
            var includeTag = PsiTreeUtil.getParentOfType(xmlAttributeValue, XmlTag.class);
            if (includeTag == null) return ResolveResult.EMPTY_ARRAY;

            // If the annotator marks the included content as excluded, the name resolves to the
            // include tag itself and the target is not searched.
            if (ContentConditionalAnnotator.isExcludedContent(includeTag)) return new ResolveResult[]{new PsiElementResolveResult(includeTag)};

            var includeId = includeTag.getAttribute("element-id");
            if (includeId == null) return ResolveResult.EMPTY_ARRAY;
            var includeIdElement = includeId.getValueElement();
            if (includeIdElement == null) return ResolveResult.EMPTY_ARRAY;
            // Only references of the IncludeIdReference type count, and the first one that
            // resolves to a non-null element is taken as the target.
            var includeElement = Arrays.stream(includeIdElement.getReferences())
                    .filter(reference -> reference instanceof IncludeIdReferenceProviderBase.IncludeIdReference)
                    .map(PsiReference::resolve)
                    .filter(Objects::nonNull)
                    .findFirst().orElse(null);
            if (includeElement == null) return ResolveResult.EMPTY_ARRAY;
            var article = Article.getInstance(includeElement.getContainingFile());
            if (article == null || article.getRoot() == null) return ResolveResult.EMPTY_ARRAY;
            var xmlTag = PsiTreeUtil.getParentOfType(includeElement, XmlTag.class);
            if (xmlTag == null) return ResolveResult.EMPTY_ARRAY;
            // The tag around the resolved element supplies the id that is looked up among the
            // article root's declared elements; any missing link in this chain yields an empty
            // result.
            var modelTag = article.getRoot().getDeclaredElementById(xmlTag.getAttributeValue("id"));
            if (modelTag == null) return ResolveResult.EMPTY_ARRAY;

            var result = new ArrayList<ResolveResult>();

            // Each filterable element is checked independently. One lacking a filter property, a
            // base tag, a filter attribute or its value element is skipped rather than ending the
            // search.
            for (var filterableModelElement : modelTag.getFilterableElements()) {
                var filterValue = filterableModelElement.getProperty("filter");
                if (filterValue == null) continue;

                var filterNames = TokenFilterParser.parse(filterValue).getTokenNames();

                // Names are matched exactly against the parsed token names, not against the raw
                // filter text.
                if (filterNames.contains(tokenText)) {
                    var baseTag = filterableModelElement.getBaseElement();
                    if (baseTag == null) continue;
                    var filterAttribute = baseTag.getAttribute("filter");
                    if (filterAttribute == null) continue;
                    var valueElement = filterAttribute.getValueElement();
                    if (valueElement == null) continue;
                    result.add(new PsiElementResolveResult(valueElement));
                }
            }

            // An empty array here means no filter in the target element uses this name.
            return result.toArray(ResolveResult[]::new);
        }
    }
}

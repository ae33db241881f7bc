/*
 * Completes the use-filter value of include tags. It locates the element named by element-id in
 * the article given by the tag's from attribute, or else in the current file. It then offers
 * "empty" first, followed by each distinct filter token name found in the filter properties of
 * that element's filterable elements, sorted with TokenFilter.SORTING_COMPARATOR.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.HashSet;
import java.util.Set;

import nebula.util.TokenFilter;
import nebula.util.TokenFilterParser;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.content.article.model.Article;
import stardust.project.model.ModelTagElement;
import stardust.util.PsiRefUtil;

public class IncludeUseFilterCompletionContributor extends StardustCompletionContributor {

    protected ElementPattern getElementPattern() {

        return PsiRefUtil.patternForValueOf("use-filter", "include", true);

    }

    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {

        XmlTag tag = PsiTreeUtil.getParentOfType(completionParameters.getPosition(), XmlTag.class);

        if (tag == null) return;

        String includeId = tag.getAttributeValue("element-id");

        if (StringUtil.isEmptyOrSpaces(includeId)) return;

        String useFilterValue = tag.getAttributeValue("use-filter");

        // An absent use-filter attribute stops completion here, while an empty value goes on.
        if (useFilterValue == null) return;

        // For an include tag this reads the from attribute.
        String articleFile = tag.getAttributeValue(ArticleElementIdCompletionContributor.TAG_ARTICLE_ATTR.get(tag.getLocalName()));

        // As in ArticleElementIdCompletionContributor, a blank value or "this" points to the file
        // being edited.
        if (StringUtil.isEmptyOrSpaces(articleFile) || "this".equalsIgnoreCase(articleFile)) {
            articleFile = completionParameters.getOriginalFile().getName();
        }

        HelpModule containingModule = PsiRefUtil.originOf(tag, completionParameters.getOriginalFile().getProject());

        if (containingModule == null) return;

        Article article = Article.getInstance(containingModule.getSolution(), containingModule.getName() + "/" + articleFile);

        if (article == null || article.getRoot() == null) return;

        // Only ids declared by the article root are looked up; an unknown id gives no items.
        ModelTagElement includedElement = article.getRoot().getDeclaredElementById(includeId);

        if (includedElement == null) return;

        // Priority 10 sorts "empty" above the token names, which are added with no priority.
        completionResultSet.addElement(
                PrioritizedLookupElement.withPriority(
                        LookupElementBuilder.create("empty")
                                .withIcon(AllIcons.General.Filter),
                        10.0)
        );

        // Collect filter token names used inside the included element
        Set<String> candidates = new HashSet<>();

        for (ModelTagElement tagElement : includedElement.getFilterableElements()) {
            String filterValue = tagElement.getProperty("filter");
            // Elements without a filter property add no names.
            if (filterValue == null) continue;

            TokenFilterParser.ParseResult parseResult = TokenFilterParser.parse(filterValue);
            candidates.addAll(parseResult.getTokenNames());
        }

        candidates
                .stream()
                .filter(x -> !"empty".equals(x))
                .sorted(TokenFilter.SORTING_COMPARATOR)
                .forEach(name -> completionResultSet.addElement(
                        LookupElementBuilder
                                .create(name)
                                .withIcon(AllIcons.General.Filter)));


    }
}

/*
 * Suggests element ids from an article for the anchor or element-id value of a, card, include and
 * toc-element tags. It reads the article file named by the tag's attribute from TAG_ARTICLE_ATTR,
 * or else uses the file being edited. It resolves that article in the tag's module and lists each
 * element with a real id as a lookup item.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.content.article.model.Article;
import stardust.project.model.ModelTagElement;
import stardust.util.PsiRefUtil;
import stardust.util.StardustMessages;

public class ArticleElementIdCompletionContributor extends StardustCompletionContributor {

    // Tag name -> attribute that names the target article file
    public static final Map<String, String> TAG_ARTICLE_ATTR = Map.of("a", "href", "card", "href", "include", "from", "toc-element", "id");

    /**
     * The four patterns pair anchor with a, card and toc-element, and element-id with include, the
     * same tags that are keys of TAG_ARTICLE_ATTR.
     */
    protected ElementPattern getElementPattern() {

        return PlatformPatterns.or(
                PsiRefUtil.patternForValueOf("anchor", "a", true),
                PsiRefUtil.patternForValueOf("anchor", "card", true),
                PsiRefUtil.patternForValueOf("element-id", "include", true),
                PsiRefUtil.patternForValueOf("anchor", "toc-element", true)
        );

    }

    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {

        XmlTag tag = PsiTreeUtil.getParentOfType(completionParameters.getPosition(), XmlTag.class);
        String articleFile = tag.getAttributeValue(TAG_ARTICLE_ATTR.get(tag.getLocalName()));

        // A blank value or "this" in any case means the current article, so href="THIS" written in
        // intro.topic completes ids from intro.topic itself.
        if (StringUtil.isEmptyOrSpaces(articleFile) || "this".equalsIgnoreCase(articleFile)) {
            articleFile = completionParameters.getOriginalFile().getName();
        }

        HelpModule containingModule = PsiRefUtil.originOf(tag, completionParameters.getOriginalFile().getProject());

        if (containingModule == null) return;

        // Articles are found by module name and file, e.g. module docs and file intro.topic give
        // docs/intro.topic; a missing article or one without a root yields no items.
        Article article = Article.getInstance(containingModule.getSolution(), containingModule.getName() + "/" + articleFile);

        if (article == null || article.getRoot() == null) return;

        // An include tag offers only the elements declared by the root, while the other tags offer
        // all descendant elements.
        List<ModelTagElement> source = tag.getName().equalsIgnoreCase("include") ? article.getRoot().getDeclaredElemensAsList() : article.getRoot().getDescendantElementsAsList();

        source
                .stream()
                .filter(ModelTagElement::isWithRealId)
                .forEach(tagElement -> {

                    completionResultSet.addElement(
                            LookupElementBuilder.create(tagElement.getId())
                                    .withIcon(AllIcons.Nodes.Annotationtype)
                                    .withTypeText(StringUtil.isEmptyOrSpaces(tagElement.getTitle()) ?
                                            StardustMessages.getInstance().getMessage("completion.anchor.tag.name", tagElement.getName()) :
                                            StardustMessages.getInstance().getMessage("completion.anchor.tag.with.title", tagElement.getName(), tagElement.getTitle()),
                                            true
                                    )
                    );

                });

    }
}

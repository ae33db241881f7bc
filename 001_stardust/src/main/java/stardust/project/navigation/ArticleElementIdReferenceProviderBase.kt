/*
 * Base for references whose text names an element id inside an article. Resolution finds the
 * enclosing tag, interpolates the referenced text and, if it has a "#", keeps only its element id
 * part. It then picks the target article from the tag's article attribute or else the current
 * file, and returns the element carrying that id. Excluded conditional content and tags marked
 * nullable="true" resolve to the tag itself instead of failing.
 */
package stardust.project.navigation

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import com.intellij.writerside.util.resolveArticleIdReferenceToArticle
import nebula.core.content.article.Article
import nebula.core.project.HelpModule
import nebula.util.parseElementReferenceText
import stardust.project.completion.ArticleElementIdCompletionContributor
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.util.findElementIdAttribute
import stardust.util.getParentTag
import stardust.util.interpolateForArticleElement

abstract class ArticleElementIdReferenceProviderBase : StardustReferenceProviderBase() {

    abstract class ArticleElementIdReference<T : PsiElement> @JvmOverloads constructor(
        element: T,
        rangeInElement: TextRange? = null,
    ) : HelpSolutionBasedReference<T>(element, rangeInElement), StardustContentReference {
        override fun doResolve(
            solution: NebulaHelpSolutionWrapper,
            module: HelpModule,
        ): PsiElement? {
            val element = element as? XmlElement ?: return null
            val parentTag: XmlTag = element.getParentTag() ?: return null
            // Content excluded by conditions resolves to its own tag and is not searched for the
            // id.
            if (ContentConditionalAnnotator.isExcludedContent(parentTag)) return parentTag

            // Only the reference's range within the element's text is taken as the id.
            var elementRefName = rangeInElement.substring(element.text)
            elementRefName = solution.interpolateForArticleElement(elementRefName, element) ?: return null
            // A value with "#" is parsed as an element reference, and only its element id is kept.
            // A null parse result leaves the reference unresolved.
            elementRefName = (if (elementRefName.contains("#")) {
                parseElementReferenceText(elementRefName)?.elementId
            }
            else elementRefName) ?: return null

            val article = getArticle(parentTag, solution, module.name) ?: return null
            val rootTagElement = article.root
            if (rootTagElement != null) {
                rootTagElement.findElementIdAttribute(elementRefName)?.let { return it }
            }
            // When the id isn't found, a tag marked nullable="true" resolves to itself rather than
            // to nothing.
            return if (parentTag.getAttributeValue("nullable") == "true") parentTag else null
        }

        private fun getArticle(
            tag: XmlTag,
            solution: NebulaHelpSolutionWrapper,
            moduleName: String,
        ): Article? {
            // Which attribute holds the article reference depends on the tag's local name.
            val attributeName = ArticleElementIdCompletionContributor.TAG_ARTICLE_ATTR.get(
                tag.localName
            )
            val articleRef = tag.getAttributeValue(attributeName)
            // Without an article attribute, the id is looked up in the file that contains the tag.
            var articleId = if (articleRef == null) tag.containingFile.name
            else parseElementReferenceText(solution.interpolateForArticleElement(articleRef, tag))?.fileName

            // isEmptyOrSpaces also covers a null articleId from a failed parse. So blank,
            // unparsable and "this" references (in any case) all fall back to the current file.
            if (StringUtil.isEmptyOrSpaces(articleId) || "this".equals(articleId, ignoreCase = true)) {
                articleId = tag.containingFile.name
            }
            return articleId?.let {
                solution.resolveArticleIdReferenceToArticle(
                    it, moduleName, element as? PsiExternalReferenceHost)
            }
        }
    }

}

/*
 * Completes the from attribute of include tags with article ids, accepting every article and
 * boosting those that are libraries.
 */
package stardust.project.completion

import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import stardust.project.content.article.model.Article
import stardust.util.PsiRefUtil

class LibraryIdCompletionContributor : ArticleIdCompletionContributorBase() {

    override fun getElementPattern(): ElementPattern<*> = PlatformPatterns.or(
        PsiRefUtil.patternForValueOf("from", "include", true)
    )

    override fun boosts(article: Article) = article.isLibrary

    /**
     * No article is filtered out, so non-library articles remain available, just unboosted.
     */
    override fun accepts(article: Article) = true
}

/*
 * Completes article ids in five attribute positions: a/href, toc-element/topic,
 * instance-profile/start-page, toc/start-from and card/href. Indexing and filtering come from the
 * base class, and this subclass only chooses which articles appear and how the results are
 * matched.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.writerside.indexes.ArticleTitlesIndexer
import stardust.project.content.article.model.Article
import stardust.util.PsiRefUtil

class ArticleIdCompletionContributor : ArticleIdCompletionContributorBase() {

  override fun getElementPattern(): ElementPattern<PsiElement> = PlatformPatterns.or(
    PsiRefUtil.patternForValueOf("href", "a", true),
    PsiRefUtil.patternForValueOf("topic", "toc-element", true),
    PsiRefUtil.patternForValueOf("start-page", "instance-profile", true),
    PsiRefUtil.patternForValueOf("start-from", "toc", true),
    PsiRefUtil.patternForValueOf("href", "card", true),
  )

  /**
   * No entry gets extra priority, so results stay in their default order.
   */
  override fun boosts(article: Article): Boolean {
    return false
  }

  /**
   * Library articles are left out here, so only regular topics are offered in these positions.
   */
  override fun accepts(article: Article): Boolean {
    return !article.isLibrary
  }

  /**
   * Swaps in a case-insensitive result set before the shared processor runs, so typing "intro"
   * still matches ids in a different case.
   */
  override fun getProcessor(
    completionResultSet: CompletionResultSet,
    completionParameters: CompletionParameters,
  ): FileBasedIndex.ValueProcessor<in ArticleTitlesIndexer.ArticleTitle> = super.getProcessor(
    completionResultSet.caseInsensitive(),
    completionParameters,
  )
}

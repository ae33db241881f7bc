/*
 * Base for completion that draws article ids from the article-title index. For each query,
 * getProcessor builds a processor that runs once per indexed file. The processor keeps only files
 * that resolve to an Article, pass the subclass's accepts check and lie under a module's topics or
 * snippets folder. Each kept file becomes a lookup element with a title for the current product
 * and, when the subclass's boosts check says so, a higher priority.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID
import com.intellij.writerside.indexes.ArticleTitlesIndexer
import nebula.icons.NebulaIcons
import org.intellij.plugins.markdown.MarkdownIcons
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.ui.icons.StardustIcons
import javax.swing.Icon

abstract class ArticleIdCompletionContributorBase : FileIndexBasedCompletionContributor<ArticleTitlesIndexer.ArticleTitle>() {
  override fun getIndexId(): ID<String, ArticleTitlesIndexer.ArticleTitle> = ArticleTitlesIndexer.NAME

  override fun getProcessor(
    completionResultSet: CompletionResultSet,
    completionParameters: CompletionParameters,
  ): FileBasedIndex.ValueProcessor<in ArticleTitlesIndexer.ArticleTitle> {
    val project = completionParameters.position.project
    val solution = HelpSolution.getInstance(project)
    // With no current product the id "all" is used, so only titles tagged "all" can match before
    // the default title applies.
    val productIdToUse = solution.currentProduct?.id?.stringValue ?: "all"
    // Collected once per query rather than once per file; files outside these folders are skipped
    // even when they are indexed.
    val allowedRoots = solution.helpModules.flatMap { it.topicsFolders + it.snippetsFolder }.toSet()
    return FileBasedIndex.ValueProcessor { articleFile: VirtualFile, articleTitle: ArticleTitlesIndexer.ArticleTitle? ->
      val article = Article.getInstance(PsiUtilCore.getPsiFile(project, articleFile))
      if (articleTitle != null && article != null && accepts(article) && VfsUtilCore.isUnder(articleFile, allowedRoots)) {
        // For example, with product "xy" the first title tagged "xy" is used, and if none exists
        // the article's default title is used.
        val title = articleTitle.titles.asSequence()
                      .filter { it.product == productIdToUse }
                      .map { it.title }
                      .firstOrNull()
                    ?: articleTitle.defTitle.title
        val lookupElement = createLookupElement(
          articleFile,
          title,
          if (article.isLibrary) StardustIcons.snippetLibrary else null,
        )
        if (boosts(article)) {
          // A priority of 1.0 puts this entry above entries added without a priority.
          completionResultSet.addElement(PrioritizedLookupElement.withPriority(lookupElement, 1.0))
        } else {
          completionResultSet.addElement(lookupElement)
        }
      }
      // Returns true for every file, including skipped ones, so processing always continues to the
      // end of the index.
      true
    }
  }

  abstract fun boosts(article: Article): Boolean

  abstract fun accepts(article: Article): Boolean

  override fun getIndexFieldName(): String {
    return "title"
  }

  override fun getCompletionIcon(file: VirtualFile): Icon? {
    // Any name not ending in ".topic" gets the Markdown icon, whatever its actual extension.
    return if (file.name.endsWith(".topic")) NebulaIcons.TopicFileType else MarkdownIcons.MarkdownPlugin
  }
}

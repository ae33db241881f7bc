/*
 * A project service that holds named providers of generated text and turns their output into
 * articles backed by in-memory PSI files. Providers are stored by web name, so adding a provider
 * under an existing name replaces the earlier one. getSyntheticArticles calls every provider again
 * on each call. createSingleSyntheticMdArticle builds one Markdown article straight from the given
 * text without registering a provider.
 */
package com.intellij.writerside.nebula.services.article

import com.intellij.openapi.components.Service
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFileFactory
import nebula.core.content.article.Article
import nebula.core.content.article.SyntheticArticle
import nebula.core.model.ModelRootOwner
import nebula.core.project.HelpModule
import org.apache.commons.io.FilenameUtils
import org.intellij.plugins.markdown.lang.MarkdownFileType
import org.jetbrains.annotations.ApiStatus
import java.util.concurrent.ConcurrentHashMap

@Service(Service.Level.PROJECT)
@ApiStatus.Internal
@ApiStatus.Experimental
class SyntheticArticleManager(private val project: Project) {

  /**
   * A concurrent map lets providers be added or removed while a listing of articles is under way.
   */
  private val providers = ConcurrentHashMap<String, TypedContentProvider>()

  private data class TypedContentProvider(val fileType: FileType, val fileName: String, val contentProvider: () -> String?)

  fun addContentProvider(webName: String, fileName: String, fileType: FileType, contentProvider: () -> String?) {
    providers[webName] = TypedContentProvider(fileType, fileName, contentProvider)
  }

  fun removeContentProvider(webName: String) {
    providers.remove(webName)
  }

  fun getSyntheticArticles(helpModule: HelpModule): List<Article> {
    // Each provider is called again and parsed into a fresh PSI file on every call. The map key
    // becomes the article's web name.
    return providers.mapNotNull { (key, provider) ->
      // A provider with nothing to give (null) yields no article.
      val content = provider.contentProvider() ?: return@mapNotNull null
      val psiFile = PsiFileFactory.getInstance(project).createFileFromText(provider.fileName, provider.fileType, content)
      SyntheticArticle(helpModule, psiFile, key)
    }
  }

  fun createSingleSyntheticMdArticle(
    helpModule: HelpModule,
    webName: String,
    content: String,
    filter: ModelRootOwner.XmlTagFilter? = null,
  ): Article? {
    // Only the last path segment names the PSI file, so "guides/setup.md" gives "setup.md", while
    // the article keeps the full web name.
    val fileName = FilenameUtils.getName(webName)
    // The file is created with the event system enabled and is not marked as a copy.
    val psiFile = PsiFileFactory.getInstance(project).createFileFromText(fileName, MarkdownFileType.INSTANCE.language, content, true, false)
    return SyntheticArticle(helpModule, psiFile, webName, filter)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SyntheticArticleManager = project.getService(SyntheticArticleManager::class.java)
  }
}

/*
 * Translates between article IDs, their web names and preview URIs for one solution. Lookups wait
 * on the solution's promised web-name table; requestShowArticle reports through PreviewGate
 * callbacks instead of returning a value, while articleFromUri maps a URI's last path segment back
 * to an Article.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import nebula.util.readActionIfNeeded
import org.jetbrains.concurrency.asCompletableFuture
import stardust.project.HelpSolution
import stardust.project.content.article.model.Article
import stardust.project.webapp.PreviewBuilderService

class InstantPreviewController(
  private val solution: HelpSolution,
) {
  companion object {
    val LOG: Logger by lazy { logger<InstantPreviewController>() }

    /**
     * Runs under a read action when needed and returns null when no product is current or no
     * module owns the ID.
     */
    fun HelpSolution.findArticleForId(articleId: String): Article? = readActionIfNeeded {
      val currentToc = currentProduct ?: return@readActionIfNeeded null
      // The build profiles file is not looked up as a module article; it is resolved from the
      // current product's build profile container file.
      if (articleId == "buildprofiles.xml") {
        val vf = currentToc.buildProfile?.containerFile
        return@readActionIfNeeded solution.psiFileFromVirtual(vf)
          ?.let(Article::getInstance)
      }

      val containingModule = currentToc.getHelpModuleByArticleId(articleId)
        ?: return@readActionIfNeeded null

      return@readActionIfNeeded containingModule.findArticle(articleId)
    }
  }

  interface PreviewGate {
    fun webNameNotFound(articleId: String)
    fun requestSwitchPageLater(articleId: String, articleWebName: String)
    fun webNameIsOpenInBrowser(articleWebName: String): Boolean
  }

  private val localWebServerApp: PreviewBuilderService = solution.previewBuilder

  fun getUriForCompiledData(articleWebName: String): URI {
    return localWebServerApp.getUriForCompiledData(solution, articleWebName)
  }

  fun articleFromUri(uri: URI): CompletableFuture<Article?> {
    // Only the last path segment counts; for a path such as /docs/intro.html the web name is
    // intro.html, and a blank path or file name yields an already completed null future.
    val webName = Path.of(uri.path?.takeIf(String::isNotBlank) ?: return CompletableFuture.completedFuture(null))
      .fileName?.toString()?.takeIf(String::isNotBlank)
      ?: return CompletableFuture.completedFuture(null)

    return solution.promiseArticleWebNames()
      .asCompletableFuture()
      .thenApply { articleWebNames ->
        val articleId = articleWebNames?.findFirstArticleIdForWebName(webName)
          ?: return@thenApply null
        solution.findArticleForId(articleId)
      }
  }

  fun requestShowArticle(articleId: String, gate: PreviewGate) {
    solution.promiseArticleWebNames()
      .asCompletableFuture()
      .thenAccept { allWebNames ->
        val articleWebName = allWebNames?.findWebName(articleId)

        // Without a known web name, only buildprofiles.xml still opens, under a fixed page name;
        // any other ID is reported as not found.
        if (articleWebName == null) {
          if (articleId == "buildprofiles.xml") {
            gate.requestSwitchPageLater("buildprofiles.xml", "buildprofilesxml.html")
            return@thenAccept
          }

          gate.webNameNotFound(articleId)
          return@thenAccept
        }

        // A page that is already open is not requested again.
        if (gate.webNameIsOpenInBrowser(articleWebName)) {
          return@thenAccept
        }

        gate.requestSwitchPageLater(articleId, articleWebName)
      }
      .exceptionally { e ->
        LOG.warn("Failed to resolve web name for article $articleId", e)
        gate.webNameNotFound(articleId)
        null
      }
  }
}

/*
 * Describes one requested generation of articles for a product in a project, identified by a UUID
 * and stamped with a start instant. Because the interface is sealed, it can only be implemented in
 * this package and module. The companion's two create overloads choose the single-article or the
 * multi-file implementation. Work starts through generate, which takes a progress indicator and
 * returns a future of a disposable holder of compilation results.
 */
package nebula.project.webapp

import com.intellij.openapi.Disposable
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import nebula.core.compiler.GenerationInput
import nebula.core.config.product.ProductProfile

sealed interface CompilationRequest {
  val project: Project

  val id: UUID

  /**
   * Returns either single or multiple ids of the articles
   * for which generation was requested.
   */
  val articleIds: List<String>

  val productId: String

  val startInstant: Instant

  /**
   * The defaults request a preview build with text checkers not available.
   */
  fun generate(
    indicator: ProgressIndicator,
    settings: TextCheckerAvailability = TextCheckerAvailability.NOT_AVAILABLE,
    isForPreview: Boolean = true,
  ): CompletableFuture<DisposableValue<CompilationResults>>

  /**
   * Only the list overload takes a CoroutineScope, which it passes on to the multi-file request.
   */
  companion object {
    /**
     * Factory method for creating an instance of [CompilationRequest]
     * for **single file**.
     */
    fun create(
      project: Project,
      nebulaProduct: ProductProfile,
      generationInput: GenerationInput,
      disposable: Disposable,
      articleId: String,
      started: Instant,
    ): CompilationRequest =
      CompilationRequestSingleArticle(
        project,
        nebulaProduct,
        generationInput,
        disposable,
        articleId = articleId,
        startInstant = started,
      )

    /**
     * Factory method for creating an instance of [CompilationRequest]
     * for **multiple files**.
     */
    fun create(
      project: Project,
      nebulaProduct: ProductProfile,
      generationInput: GenerationInput,
      disposable: Disposable,
      articleIds: List<String>,
      started: Instant,
      scope: CoroutineScope,
    ): CompilationRequest =
      CompilationRequestMultipleFiles(
        project,
        nebulaProduct,
        generationInput,
        disposable,
        articleIds = articleIds,
        startInstant = started,
        scope = scope,
      )
  }
}

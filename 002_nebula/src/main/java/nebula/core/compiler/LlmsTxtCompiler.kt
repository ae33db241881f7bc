/*
 * Renders one article with LlmsTxtRenderer and writes the text to a named file in the target
 * directory, returning whether that file was written. Any exception other than cancellation is
 * swallowed and yields false.
 */
package nebula.core.compiler

import com.intellij.openapi.progress.ProcessCanceledException
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists
import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import nebula.util.startup.LlmsTxtOptions
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class LlmsTxtCompiler(
  private val compilationResults: ProductCompiler.CompilationResults,
  private val options: LlmsTxtOptions,
  private val targetDirectory: Path,
  private val product: ProductProfile,
) {

  fun compile(article: Article, targetFileName: String): Boolean {
    try {
      val helpSolution = article.helpSolution
      val renderer = LlmsTxtRenderer(
        helpSolution = helpSolution,
        product = product,
        generationInput = compilationResults.generationInput,
        startStopOptions = compilationResults.options
      )

      val content = renderer.render(article.root)

      // When the target directory does not exist, nothing is written and false is returned; the
      // directory is not created here.
      if (targetDirectory.exists()) {
        val targetFile = targetDirectory.resolve(targetFileName)
        Files.writeString(targetFile, content)
        return true
      }
    }
    catch (e: Exception) {
      // Failures are ignored; only cancellation is propagated
      if (e is ProcessCanceledException) throw e
    }

    // Reached on a missing directory or any swallowed failure, so false does not tell the two
    // apart.
    return false
  }
}

@file:JvmName("CompilationRequestKt")

package nebula.project.webapp

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.registry.Registry
import com.intellij.writerside.nebula.text.ArticleTextChecker
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import nebula.core.compiler.problemsDisabledForExternalUsers
import nebula.core.config.product.ProductProfile
import nebula.util.startup.StarterStopper
import java.util.concurrent.CompletableFuture

/**
 * Version control is always disabled for these builds; flat XML output is enabled only when the
 * registry value is exactly the string "true".
 */
internal fun createGenerationOptions(
  isForPreview: Boolean,
  settings: TextCheckerAvailability,
  product: ProductProfile,
): StarterStopper.StartStopOptions {
  val optionsBuilder =
    StarterStopper.createOptionsBuilder()
      .withVcsEnabled(false)
      .withBuildFlatXmlEnabled("true" == Registry.stringValue("wrs.generate.flat.xml"))
      .withSuppressedTests(*problemsDisabledForExternalUsers)

  // When text checking is disabled in the registry, no checker is configured and the builder keeps
  // its defaults.
  if (ArticleTextChecker.isEnabledInRegistry()) {
    val context =
      if (isForPreview) TextCheckerAvailability.TextCheckerContext.PREVIEW
      else TextCheckerAvailability.TextCheckerContext.BATCH_BUILD
    // Each registered checker is set explicitly on or off for the chosen context.
    for (textChecker in ArticleTextChecker.EP_NAME.getExtensionList()) {
      val id = textChecker.id
      optionsBuilder.withTextCheckerEnabled(id, settings.isTextCheckerEnabled(id, context))
    }
  }

  return optionsBuilder.build()
}

/**
 * A starter for builds whose result goes to [futureResult] rather than to a process exit: an exit
 * request, whatever its status, fails the future, since no result will come after it.
 */
internal fun createStarterStopper(
  futureResult: CompletableFuture<*>,
  options: StarterStopper.StartStopOptions,
): StarterStopper = object : StarterStopper {
  override fun getOptions(): StarterStopper.StartStopOptions = options

  override fun closeProjectAndExit(exitCode: Int) {
    futureResult.completeExceptionally(IllegalStateException("Generation stopped, exit status: $exitCode"))
  }
}

/**
 * Shows the step on the indicator; [progress] is the fraction done, from 0.0 to 1.0.
 */
internal fun reportProgress(indicator: ProgressIndicator, progress: Double, text: String) {
  indicator.fraction = progress
  indicator.text = text
}

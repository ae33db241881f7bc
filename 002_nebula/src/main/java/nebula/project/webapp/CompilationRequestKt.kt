@file:JvmName("CompilationRequestKt")

package nebula.project.webapp

import com.intellij.openapi.util.registry.Registry
import com.intellij.writerside.nebula.text.ArticleTextChecker
import com.intellij.writerside.nebula.text.TextCheckerAvailability
import nebula.core.compiler.problemsDisabledForExternalUsers
import nebula.core.config.product.ProductProfile
import nebula.util.startup.StarterStopper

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

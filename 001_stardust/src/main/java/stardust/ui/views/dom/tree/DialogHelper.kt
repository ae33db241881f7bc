/*
 * Validation extensions for Kotlin UI DSL text fields. Each `Cell` extension registers the same
 * `ValidationInfoBuilder` check both on apply and on input. Each check reads the field's text and
 * returns either an error or null. The filename checks compare base names, ignoring case, against
 * the module's topic files. For a solution, they also compare against the article web names, but
 * only once that promise has resolved. `generateWebName` rewrites the name before that web-name
 * comparison.
 */
package stardust.ui.views.dom.tree

import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.layout.ValidationInfoBuilder
import java.util.concurrent.TimeUnit
import org.apache.commons.io.FilenameUtils
import org.jetbrains.annotations.Nls
import org.jetbrains.concurrency.isPending
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile
import stardust.project.topicList
import stardust.util.StardustBundle
import stardust.util.Utils

/**
 * Each entry is matched as a substring anywhere in the text, so a name containing a space or a
 * colon is rejected too.
 */
private val prohibitedSymbols = setOf("/", "\n", "\r", "\t", "`", "?", "*", "\\", "<", ">", "|", "\"", ":", " ")

fun Cell<JBTextField>.requireNoProhibitedSymbols(@Nls message: String): Cell<JBTextField> = validationOnApply {
  requireNoProhibitedSymbols(message)
}.validationOnInput {
  requireNoProhibitedSymbols(message)
}

fun ValidationInfoBuilder.requireNoProhibitedSymbols(@Nls message: String): ValidationInfo? {
  val field = component as? JBTextField
  // If the component is not a `JBTextField`, `field` is null and every mapped value is null, so no
  // error is reported.
  val containsProhibited = prohibitedSymbols.map { field?.text?.contains(it) }.any { it == true }
  return if (containsProhibited) error(message) else null
}

fun Cell<JBTextField>.requireCorrectFilename(solution: HelpSolution, allowedNames: List<String>? = null): Cell<JBTextField> = validationOnApply {
  requireCorrectFilename(solution, allowedNames ?: emptyList())
}.validationOnInput {
  requireCorrectFilename(solution, allowedNames ?: emptyList())
}

fun Cell<JBTextField>.requireCorrectLibraryFilename(module: HelpModule, allowedNames: List<String>? = null): Cell<JBTextField> = validationOnApply {
  requireCorrectLibraryFilename(module, allowedNames ?: emptyList())
}.validationOnInput {
  requireCorrectLibraryFilename(module, allowedNames ?: emptyList())
}

private fun ValidationInfoBuilder.requireCorrectLibraryFilename(module: HelpModule, allowedNames: List<String>): ValidationInfo? {
  val text = (component as? JBTextField)?.text ?: return null
  // Names in `allowedNames` pass without any lookup, so a name listed there is never reported as
  // taken.
  if (allowedNames.contains(text)) return null
  val usedName = text.getUsedNameLibrary(module)
  return if (usedName != null) {
    error(
      StardustBundle.message(
        "ArticleFromTemplateDialog.error.filename.exists",
        usedName
      )
    )
  } else {
    null
  }
}

private fun ValidationInfoBuilder.requireCorrectFilename(solution: HelpSolution, allowedNames: List<String>): ValidationInfo? {
  val text = (component as? JBTextField)?.text ?: return null
  if (allowedNames.contains(text)) return null
  val usedName = text.getUsedName(solution)
  return if (usedName != null) {
    error(
      StardustBundle.message(
        "ArticleFromTemplateDialog.error.filename.exists",
        usedName
      )
    )
  } else {
    null
  }
}

fun String.getUsedName(solution: HelpSolution): String? {
  val product = solution.currentProduct ?: return null
  val module = product.helpModule ?: return null
  // Base names are compared ignoring case, so the input "Intro" matches an existing "intro.md",
  // and "intro.md" is reported as the used name.
  module.topicList().find {
    FilenameUtils.getBaseName(it.file.name).equalsIgnoreCase(this)
  }?.let { return it.file.name }
  val articleWebNamesPromise = solution.promiseArticleWebNames()
  // While the web names are still loading, the name counts as free rather than blocking the UI
  // thread.
  if (articleWebNamesPromise.isPending) return null

  val webFilename = articleWebNamesPromise.then {
    it?.allWebNames()?.find {webName ->
      // Web names containing ':' are skipped
      if (webName.contains(':')) return@find false
      // The web name's base name is compared with this string after `generateWebName`, not with
      // the raw input.
      FilenameUtils.getBaseName(webName).equalsIgnoreCase(
        this.generateWebName(
          module,
          product
        )
      )
    }
  }
  return try {
    // The promise is already past pending here, so a zero timeout reads the result without
    // waiting. Any thrown failure, a timeout included, makes the name count as free.
    webFilename.blockingGet(0, TimeUnit.SECONDS)
  }catch (e: Throwable) {
    null
  }
}

fun String.getUsedNameLibrary(module: HelpModule?): String? {
  // Without a module nothing can clash, so no used name is reported.
  if (module == null) return null
  module.topicList().find {
    FilenameUtils.getBaseName(it.file.name).equalsIgnoreCase(this)
  }?.let { return it.file.name }
  return null
}

fun Cell<JBTextField>.requireNotBlank(@Nls message: String): Cell<JBTextField> = validationOnApply {
  requireNotBlank(message)
}.validationOnInput {
  requireNotBlank(message)
}

fun ValidationInfoBuilder.requireNotBlank(@Nls message: String): ValidationInfo? {
  // Null text from a component that is not a `JBTextField` counts as blank and produces the error.
  return if ((component as? JBTextField)?.text.isNullOrBlank()) error(message) else null
}

fun String.generateWebName(module: HelpModule, product: ProductProfile): String {
  var webName = this
  val buildScript = module.buildScripts()?.getScript(product)
  // The formatting applies only when the product's build script family is exactly "idea".
  // Otherwise the input comes back unchanged.
  if (buildScript != null && "idea" == buildScript.family.stringValue) {
    webName = Utils.formatFileName(buildScript, this)
  }
  return webName
}

fun Cell<JBTextField>.optional(): Cell<JBTextField> = apply {
  // Only sets the placeholder shown in an empty field; it adds no validation.
  component.emptyText.text = StardustBundle.message("ConfigureInstanceDialog.empty.text.label")
}

fun Cell<JBTextField>.requireCorrectID(takenIds: List<String>): Cell<JBTextField> = validationOnApply {
  requireCorrectID(takenIds)
}.validationOnInput {
  requireCorrectID(takenIds)
}

fun ValidationInfoBuilder.requireCorrectID(takenIds: List<String>): ValidationInfo? {
  val text = (component as? JBTextField)?.text ?: return null
  // Unlike the filename checks, this match is exact and case-sensitive, so "Abc" passes when only
  // "abc" is taken.
  return if (takenIds.contains(text)) {
    error(StardustBundle.message("ConfigureInstanceDialog.error.id.exists", text))
  }else null
}

private fun String.equalsIgnoreCase(other: String): Boolean = equals(other, true)

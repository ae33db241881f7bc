package com.intellij.writerside.nebula.services

import com.intellij.lang.Language
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.filetype.isOpenApi
import com.intellij.writerside.nebula.filetype.isWrsTopic
import com.intellij.writerside.nebula.filetype.mayBeWrsKeymap
import com.intellij.writerside.nebula.filetype.mayBeWrsPropmap
import com.intellij.writerside.nebula.util.nonInlineUse
import nebula.core.compiler.articleFromOrigin
import nebula.core.config.product.TocElement
import nebula.core.project.HelpSolution

private val LOG by lazy { logger<HelpSolutionProvider>() }

/**
 * Runs the action with the project's help-solution wrapper as its receiver and returns the
 * action's result.
 */
fun <R> Project.withNebula(action: NebulaHelpSolutionWrapper.() -> R): R =
  nonInlineUse(HelpSolutionProvider.getInstance(this).helpSolutionInstance, action)

/**
 * True for languages whose files can change the help solution: topics, OpenAPI specs, and files
 * that may be keymaps or property maps.
 */
private fun Language.affectsSolution(): Boolean =
  isWrsTopic() || isOpenApi() || mayBeWrsKeymap() || mayBeWrsPropmap()

/**
 * Without a current product there is nothing to add, so the solution is left as it is.
 */
private fun HelpSolution.addAllArticlesFromToc() {
  val product = currentProduct
  if (product == null) {
    return
  }
  for (toc in product.descendantElementsAsList.filterIsInstance<TocElement>()) {
    // TOC entries without a topic are skipped.
    toc.topic?.let { articleFromOrigin(toc, it) }
  }
}

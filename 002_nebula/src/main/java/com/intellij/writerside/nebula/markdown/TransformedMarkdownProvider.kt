/*
 * Supplies an IntelliJ cached value for one file's transformed Markdown by handing the work to the
 * project's TransformedMarkdownCache.
 */
package com.intellij.writerside.nebula.markdown

import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.writerside.nebula.markdown.TransformedMarkdownCache.Companion.getTransformedMarkdownCache
import nebula.core.model.IdGenerator

internal class TransformedMarkdownProvider(
  val psiFile: PsiFile,
  val idGenerator: IdGenerator
) : CachedValueProvider<TransformedMarkdown> {

  override fun compute(): CachedValueProvider.Result<TransformedMarkdown> {
    val project = psiFile.project
    val cache = project.getTransformedMarkdownCache()
    val result = cache.generateTransformedMarkdown(psiFile, idGenerator, true)
    // Registering the file as the dependency makes the platform drop this cached value once the
    // file changes.
    return CachedValueProvider.Result.create(result, psiFile)
  }
}

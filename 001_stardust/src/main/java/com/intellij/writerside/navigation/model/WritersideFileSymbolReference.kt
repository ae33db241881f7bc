/*
 * Base for a reference from a text range to file symbols, keeping the referenced path string.
 * Subclasses do the resolving, and the helpers map the resolved symbols to their PSI files.
 */
package com.intellij.writerside.navigation.model

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

abstract class WritersideFileSymbolReference(
    element: PsiExternalReferenceHost,
    rangeInElement: TextRange,
    val path: String,
) : WritersidePsiSymbolReference(element, rangeInElement) {

    abstract override fun resolveReference(): Collection<WritersideFileSymbol>

    open fun createPsiReference(target: WritersideFileSymbol): WritersideFilePsiReference? =
        WritersideFilePsiReference(target, target.psiFile, element, rangeInElement)

    /**
     * Collecting into a set means symbols that share one file yield that file once.
     */
    open fun resolveToPsiFiles(): Collection<PsiFile> = resolveReference().map { it.psiFile }.toSet()

    open fun resolveToFirstPsiFile(): PsiFile? = resolveReference().firstOrNull()?.psiFile
}

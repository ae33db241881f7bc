/*
 * The classic PSI reference for one file a Writerside file symbol reference points at, so that
 * searches for references to a file (find usages, the old rename) see paths written in topics and
 * configuration files. It resolves to the symbol's file; on a rename only the last segment of the
 * written path is replaced, so the folder part stays.
 */
package com.intellij.writerside.navigation.model

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReferenceBase

class WritersideFilePsiReference(
    val symbol: WritersideFileSymbol,
    private val file: PsiFile,
    element: PsiElement,
    rangeInElement: TextRange,
) : PsiReferenceBase<PsiElement>(element, rangeInElement) {

    override fun resolve(): PsiFile = file

    /**
     * For example, "images/logo.png" renamed to "brand.png" becomes "images/brand.png".
     */
    override fun handleElementRename(newElementName: String): PsiElement {
        val path = value
        val nameStart = maxOf(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1
        return super.handleElementRename(path.substring(0, nameStart) + newElementName)
    }
}

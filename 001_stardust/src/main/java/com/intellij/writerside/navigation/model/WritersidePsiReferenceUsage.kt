/*
 * Represents one usage as a file plus an absolute text range within it, flagged as a declaration
 * or not. The factory methods turn element-relative ranges into file offsets. The pointer tracks
 * that range through edits.
 */
package com.intellij.writerside.navigation.model

import com.intellij.find.usages.api.PsiUsage
import com.intellij.model.Pointer
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager

class WritersidePsiReferenceUsage(
    override val file: PsiFile,
    override val range: TextRange,
    override val declaration: Boolean
) : PsiUsage {

    override fun createPointer(): Pointer<out PsiUsage> {
        // A smart range pointer shifts the range as the document changes.
        val rangePointer = SmartPointerManager.getInstance(file.project).createSmartPsiFileRangePointer(file, range)

        return Pointer {
            val file = rangePointer.element ?: return@Pointer null
            // Null once the file or range is invalidated, so the restored usage is dropped.
            val range = rangePointer.range?.let(TextRange::create) ?: return@Pointer null
            WritersidePsiReferenceUsage(file, range, declaration)
        }
    }

    companion object {
        fun create(element: PsiElement, rangeInElement: TextRange, declaration: Boolean = false) =
            when (element) {
                is PsiFile -> WritersidePsiReferenceUsage(element, rangeInElement, declaration)
                else -> {
                    val file = element.containingFile
                    // For example, range 2..5 in an element starting at offset 100 becomes
                    // 102..105 in the file.
                    val range = rangeInElement.shiftRight(element.textRange.startOffset)

                    WritersidePsiReferenceUsage(file, range, declaration)
                }
            }

        /**
         * Usages built from a reference are always non-declarations.
         */
        fun create(reference: PsiSymbolReference) = create(reference.element, reference.rangeInElement)
    }
}

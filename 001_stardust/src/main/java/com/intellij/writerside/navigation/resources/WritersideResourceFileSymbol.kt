/*
 * Wraps a PSI file as a navigation symbol for a resource file, named after the file and shown with
 * the resource icon; equality and hash code rest only on the wrapped file.
 */
package com.intellij.writerside.navigation.resources

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.createSmartPointer
import com.intellij.writerside.navigation.model.WritersideFileSymbol
import com.intellij.writerside.navigation.model.WritersideMediaFileSymbol
import stardust.ui.icons.StardustIcons

class WritersideResourceFileSymbol(psiFile: PsiFile) : WritersideMediaFileSymbol(psiFile) {
    /**
     * The pointer is typed to the base file symbol, but each dereference builds a new resource
     * symbol, or null if the file no longer exists.
     */
    override fun createPointer(): Pointer<WritersideFileSymbol> = psiFile.createSmartPointer().let { psiFilePtr ->
        Pointer {
            psiFilePtr.dereference()?.let(::WritersideResourceFileSymbol)
        }
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        javaClass != other?.javaClass -> false
        else -> psiFile == (other as WritersideResourceFileSymbol).psiFile
    }

    override fun hashCode() = psiFile.hashCode()

    override fun presentation() =
        TargetPresentation.builder(psiFile.name).icon(StardustIcons.Res).presentation()
}

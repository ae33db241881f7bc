/*
 * Wraps a PSI file as a navigation symbol for a video, named after the file and shown with the
 * video icon.
 */
package com.intellij.writerside.navigation.model

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.createSmartPointer
import stardust.ui.icons.StardustIcons

class WritersideVideoFileSymbol(psiFile: PsiFile) : WritersideMediaFileSymbol(psiFile) {
    /**
     * Rebuilds an equal symbol from a smart pointer to the file; dereferencing yields null once
     * the file is gone.
     */
    override fun createPointer(): Pointer<WritersideVideoFileSymbol> = psiFile.createSmartPointer().let { psiFilePtr ->
        Pointer {
            psiFilePtr.dereference()?.let(::WritersideVideoFileSymbol)
        }
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        // The exact class check keeps symbols of sibling media subclasses unequal even when they
        // wrap the same file.
        javaClass != other?.javaClass -> false
        else -> psiFile == (other as WritersideVideoFileSymbol).psiFile
    }

    override fun hashCode() = psiFile.hashCode()

    override fun presentation() =
        TargetPresentation.builder(psiFile.name).icon(StardustIcons.Video).presentation()
}

/*
 * Media file symbol for image files, displayed with the image icon. It keeps the inherited media
 * path resolution, and its pointer, equality and hash depend only on the wrapped PsiFile.
 */
package com.intellij.writerside.navigation.model

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.createSmartPointer
import stardust.ui.icons.StardustIcons

class WritersideImageFileSymbol(psiFile: PsiFile) : WritersideMediaFileSymbol(psiFile) {

    override fun createPointer(): Pointer<out WritersideImageFileSymbol> {
        val psiFilePtr = psiFile.createSmartPointer()
        // Rebuilds an image symbol from the current file, or yields null when the file is no
        // longer valid.
        return Pointer { psiFilePtr.dereference()?.let(::WritersideImageFileSymbol) }
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        javaClass != other?.javaClass -> false
        else -> psiFile == (other as WritersideImageFileSymbol).psiFile
    }

    override fun hashCode() = psiFile.hashCode()

    override fun presentation() = TargetPresentation.builder(psiFile.name).icon(StardustIcons.ImageFile).presentation()
}

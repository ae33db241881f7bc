/*
 * Media file symbol for icon files, shown with the generic file icon. Its pointer, equality and
 * hash rest only on the wrapped PsiFile. Icon paths go through the icon-specific lookup rather
 * than the inherited media path lookup.
 */
package com.intellij.writerside.navigation.model

import com.intellij.model.Pointer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiFile
import com.intellij.refactoring.suggested.createSmartPointer
import com.intellij.util.PlatformIcons
import nebula.core.project.HelpModule
import stardust.util.resolveIconPathToVirtualFile

class WritersideIconFileSymbol(psiFile: PsiFile) : WritersideMediaFileSymbol(psiFile) {

    override fun createPointer(): Pointer<out WritersideIconFileSymbol> {
        val psiFilePtr = psiFile.createSmartPointer()
        // The smart pointer follows the file across PSI changes; dereferencing builds a fresh
        // symbol, or null once the file is no longer valid.
        return Pointer { psiFilePtr.dereference()?.let(::WritersideIconFileSymbol) }
    }

    override fun equals(other: Any?) = when {
        this === other -> true
        // Exact class matching keeps an icon symbol unequal to an image symbol over the same file.
        javaClass != other?.javaClass -> false
        else -> psiFile == (other as WritersideIconFileSymbol).psiFile
    }

    override fun hashCode() = psiFile.hashCode()

    override fun presentation() = TargetPresentation.builder(psiFile.name).icon(PlatformIcons.FILE_ICON).presentation()

    override fun resolveMediaPathToPsiFile(
        helpModule: HelpModule,
        path: String,
        relativeToFile: VirtualFile
    ): PsiFile? {
        // Null from either the icon path lookup or the PSI lookup gives null.
        return resolveIconPathToVirtualFile(helpModule.solution, helpModule, path, relativeToFile)
            ?.let { VirtualFileUtil.findPsiFile(it, psiFile.project) }
    }
}

/*
 * Represents a code snippet file as a navigation target, shown by its file name with the code tag
 * icon. It extends the media file symbol with its own pointer, equality and presentation. Equality
 * and hash code depend only on psiFile, so two symbols built for the same file compare equal and
 * hash alike.
 */
package com.intellij.writerside.navigation.code

import com.intellij.model.Pointer
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.writerside.navigation.model.WritersideFileSymbol
import com.intellij.writerside.navigation.model.WritersideMediaFileSymbol
import stardust.ui.icons.StardustIcons

/**
 * This is represents a code snippets's file symbol.
 *
 * @param psiFile A file of the referenced file.
 */
class WritersideCodeSnippetFileSymbol(psiFile: PsiFile) : WritersideMediaFileSymbol(psiFile) {

    override fun createPointer(): Pointer<out WritersideFileSymbol?> {
        // The smart pointer lets the symbol be rebuilt after PSI changes. Dereferencing gives null
        // once the file can no longer be found, and the Pointer then returns null as well.
        val psiFilePtr = SmartPointerManager.getInstance(psiFile.project).createSmartPsiElementPointer(psiFile)
        return Pointer {
            val psiFile = psiFilePtr.dereference()
            if (psiFile != null) {
                WritersideCodeSnippetFileSymbol(psiFile)
            } else {
                null
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact class check keeps this symbol from equaling a plain media file symbol for the
        // same file.
        if (javaClass != other?.javaClass) return false

        other as WritersideCodeSnippetFileSymbol

        return psiFile == other.psiFile
    }

    override fun hashCode(): Int = psiFile.hashCode()

    /**
     * Returns the presentation of a code snippets file symbol.
     */
    override fun presentation(): TargetPresentation = TargetPresentation.builder(psiFile.name)
        .icon(StardustIcons.CodeTag)
        .presentation()
}

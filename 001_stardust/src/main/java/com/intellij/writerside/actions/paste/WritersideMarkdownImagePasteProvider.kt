/*
 * Enables image pasting only in Markdown topic editors and inserts a Markdown image reference
 * built from the pasted file's name.
 */
package com.intellij.writerside.actions.paste

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.markdown.actions.createMarkdownImageText

import org.intellij.plugins.markdown.lang.MarkdownFileType

internal class WritersideMarkdownImagePasteProvider : WritersideImagePasteProvider() {

    override fun isEnabledForDataContext(dataContext: DataContext): Boolean {
        // An open editor is needed because the reference is inserted at its carets, and the file
        // type must be Markdown.
        return super.isEnabledForDataContext(dataContext) &&
                dataContext.getData(CommonDataKeys.EDITOR) != null &&
                dataContext.getData(CommonDataKeys.VIRTUAL_FILE)?.fileType == MarkdownFileType.INSTANCE
    }

    override fun generateImageReference(dataContext: DataContext, imageFile: VirtualFile): String {
        val pastedFileName = imageFile.name
        // The file name is passed for both arguments, so the reference holds only the name and no
        // folder part.
        return createMarkdownImageText(pastedFileName, pastedFileName)
    }
}

/*
 * Enables image pasting in XML topic editors, where the PSI file's language is the topic language,
 * and inserts an HTML image element built from the pasted file's name.
 */
package com.intellij.writerside.actions.paste

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.markdown.actions.createHtmlImageText
import com.intellij.writerside.nebula.filetype.TopicLanguage

import org.intellij.plugins.markdown.images.editor.MarkdownImageData

internal class WritersideXmlImagePasteProvider : WritersideImagePasteProvider() {
    override fun isEnabledForDataContext(dataContext: DataContext): Boolean {
        return super.isEnabledForDataContext(dataContext) &&
                dataContext.getData(CommonDataKeys.EDITOR) != null &&
                dataContext.getData(CommonDataKeys.PSI_FILE)?.language == TopicLanguage
    }

    override fun generateImageReference(
        dataContext: DataContext,
        imageFile: VirtualFile
    ): String {
        val pastedFileName = imageFile.name
        // The file name fills the first and fifth fields of the image data. The three text fields
        // between them are left empty, and the final flag is set to true.
        return createHtmlImageText(
            MarkdownImageData(
                pastedFileName,
                "",
                "",
                "",
                pastedFileName,
                true
            )
        )
    }
}

/*
 * Reads the thumbnail flag, the preview image and the declared width from either an XML img tag or
 * a Markdown image, for use by LargeImageWithoutThumbnail. For Markdown images every value comes
 * from a plain text search in the parent element's text.
 */
@file:JvmName("LargeImageWithoutThumbnailKt")

package stardust.project.dom.inspections.content

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.xml.XmlTag
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage
import stardust.project.HelpSolution

/*
 * Checks if the image is marked as a thumbnail.
 * Accepts an image tag or a Markdown image
 */
internal fun PsiElement.isThumbnail(): Boolean {
    if (this is XmlTag) return getAttributeValue("thumbnail") == "true"
    // Only the exact text thumbnail="true" counts; any other spacing or quoting returns false.
    if (this is MarkdownImage) return this.parent.text.contains("thumbnail=\"true\"")
    return false
}

internal fun PsiElement.getPreviewImageFile(): PsiFile? {
    val module = HelpSolution.moduleForPsiElement(this) ?: return null
    if (this is XmlTag) return module.findImage(this.getAttributeValue("preview-src"))
    if (this is MarkdownImage) {
        // Example: parent text containing preview-src="img/p.png" yields img/p.png; when the
        // attribute is absent, both substring calls fall back to an empty path.
        val previewImagePath = this.parent.text.substringAfter("preview-src=\"", "").substringBefore("\"", "")

        // Paths beginning with a dot take the relative-path branch, and all others, including an
        // empty path, go through the module's image lookup.
        return if (previewImagePath.startsWith(".")) {
            this.containingFile.virtualFile?.parent?.findFileByRelativePath(previewImagePath)
                ?.let { PsiManager.getInstance(project).findFile(it) }
        } else {
            module.findImage(previewImagePath)
        }
    }
    return null
}

/**
 * Returns the width attribute of the image in pixels or -1 if it is missing or not a number.
 * Accepts an image tag or a Markdown image
 */
internal fun PsiElement.getWidthAttributeValue(): Int {
    if (this is XmlTag) return getAttributeValue("width")?.toIntOrNull() ?: -1
    if (this is MarkdownImage) {
        // width="450" yields 450, while width="50%" fails toIntOrNull and yields -1.
        val width = this.parent.text.substringAfter("width=\"", "").substringBefore("\"", "")
        return width.toIntOrNull() ?: -1
    }
    return -1
}

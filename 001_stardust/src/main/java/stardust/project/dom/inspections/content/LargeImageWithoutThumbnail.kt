/*
 * Flags images wider than a configurable pixel limit that are shown at full size, for both img
 * tags and Markdown images. For each image the visitor reads the declared width, the preview image
 * and the source image through the helpers in LargeImageWithoutThumbnailKt and ImageUtils. It
 * stays silent when the declared width or the preview width is within the limit. Otherwise it
 * reports an oversize preview, or an oversize source that is not marked as a thumbnail.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.options.OptPane
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.util.resolveToFirstPsiFile
import nebula.util.ImageUtils
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownImage
import stardust.project.HelpSolution
import stardust.util.StardustBundle
import stardust.util.isOurFile

class LargeImageWithoutThumbnail : LocalInspectionTool() {
    /**
     * This is the default limit in pixels; the options pane binds to this property by the name
     * "maxImageSize", so renaming it breaks the setting.
     */
    var maxImageSize: Int = 700

    override fun getOptionsPane(): OptPane = OptPane.pane(
        OptPane.number(
            "maxImageSize",
            StardustBundle.message("inspection.content.image.width.to.consider.it.large"),
            Int.MIN_VALUE,
            Int.MAX_VALUE
        )
            .description(StardustBundle.message("inspection.content.image.width.to.consider.it.large.description"))

    )

    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
        session: LocalInspectionToolSession
    ): PsiElementVisitor {
        val file = session.file
        if (!file.isOurFile()) return PsiElementVisitor.EMPTY_VISITOR

        return object : PsiElementVisitor() {
            override fun visitElement(element: PsiElement) {
                if (element is XmlTag) {
                    if (element.name != "img") return

                    // Images outside a module, or whose src the module cannot find, are never
                    // reported, even when they are oversize.
                    val module = HelpSolution.moduleForPsiElement(element) ?: return
                    val width = element.getWidthAttributeValue()
                    val previewImageFile = element.getPreviewImageFile()
                    val previewImageDimensions = ImageUtils.getDimensions(previewImageFile)
                    val imageFile = module.findImage(element.getAttributeValue("src")) ?: return
                    val imageDimensions = ImageUtils.getDimensions(imageFile)

                    // Width is -1 when missing or non-numeric, so it falls outside 0..maxImageSize
                    // and checking continues; width="600" with the default 700 ends the check
                    // here.
                    if (width in 0..maxImageSize) return
                    if (previewImageDimensions.width in 0..maxImageSize) return

                    // An oversize preview is reported without a fix and returns early, so the
                    // thumbnail warning is never added on top of it.
                    if (previewImageDimensions.width > maxImageSize) {
                        holder.registerProblem(
                            element,
                            StardustBundle.message("inspection.content.large.preview.image", maxImageSize),
                        )
                        return
                    } else if (imageDimensions.width > maxImageSize && !element.isThumbnail()) {
                        holder.registerProblem(
                            element,
                            StardustBundle.message("inspection.content.large.image.without.thumbnail", maxImageSize),
                            MakeImageThumbnailQuickFix(element),
                        )
                    }
                }
                // Markdown images follow the same decision path, but the image file is resolved
                // from the element itself with no module lookup, and the warning carries no quick
                // fix.
                if (element is MarkdownImage) {
                    val file = element.resolveToFirstPsiFile()
                    val imageDimensions = ImageUtils.getDimensions(file)
                    val previewImageFile = element.getPreviewImageFile()
                    val previewImageDimensions = ImageUtils.getDimensions(previewImageFile)
                    val width = element.getWidthAttributeValue()

                    if (width in 0..maxImageSize) return
                    if (previewImageDimensions.width in 0..maxImageSize) return

                    if (previewImageDimensions.width > maxImageSize) {
                        holder.registerProblem(
                            element,
                            StardustBundle.message("inspection.content.large.preview.image", maxImageSize),
                        )
                        return
                    } else if (imageDimensions.width > maxImageSize && !element.isThumbnail()) {
                        holder.registerProblem(
                            element,
                            StardustBundle.message("inspection.content.large.image.without.thumbnail", maxImageSize),
                        )
                    }
                }
            }
        }
    }
}

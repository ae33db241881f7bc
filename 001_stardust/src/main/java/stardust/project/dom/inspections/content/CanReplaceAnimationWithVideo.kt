/*
 * Suggests replacing an img whose source is a multi-frame GIF with an MP4 video of the same base
 * name, when the help module can find that video. The visitor resolves the tag's help module,
 * looks up the image, checks its frames, then looks up the video. It registers a problem only when
 * every step succeeds. The attached quick fix hands the tag and the video name to
 * ImgToVideoTransformer.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlTag
import nebula.core.content.article.tags.Img
import org.apache.commons.io.FilenameUtils
import stardust.project.HelpSolution
import stardust.project.model.transformers.ImgToVideoTransformer
import stardust.util.StardustBundle
import java.io.IOException

class CanReplaceAnimationWithVideo: StardustXmlInspectionBase() {
    companion object {
        const val MP4_DOTTED_EXTENSION = ".mp4"
    }

    override fun ourVisitor(
        holder: ProblemsHolder,
        session: LocalInspectionToolSession,
        isOnTheFly: Boolean
    ): XmlElementVisitor {
        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {
                if ("img" != tag.name) return

                // Tags outside any help module are skipped, and a null src is passed to findImage
                // as is.
                val helpModule = HelpSolution.moduleForPsiElement(tag) ?: return

                val src = tag.getAttributeValue("src")
                val imageFile = helpModule.findImage(src) ?: return

                try {
                    // An IOException while reading the image is rethrown as a RuntimeException, so
                    // a read failure aborts the visit instead of skipping the tag.
                    if (!Img.isGifWithManyImagesInside(imageFile.virtualFile)) return
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }

                // For src "images/spin.gif", getBaseName gives "spin" and the name becomes
                // "spin.mp4". The directory is dropped, so the video is looked up by bare file
                // name.
                val videoFileName = FilenameUtils.getBaseName(src) + MP4_DOTTED_EXTENSION
                if (helpModule.findImage(videoFileName) == null) return

                holder.registerProblem(tag,
                    StardustBundle.message("inspection.gif.is.used"),
                    tag.createQuickFix(videoFileName))
            }
        }
    }

    /**
     * The fix captures the receiver tag and the video name, and applying it runs the transformer
     * on that same tag.
     */
    private fun XmlTag.createQuickFix(videoFileName: String): LocalQuickFix {
        return object : LocalQuickFix{
            override fun getFamilyName(): String = StardustBundle.message("inspection.replace.image.with.video")
            override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                ImgToVideoTransformer(videoFileName).transform(this@createQuickFix)
            }
        }
    }
}

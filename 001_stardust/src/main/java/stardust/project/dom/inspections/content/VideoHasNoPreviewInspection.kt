/*
 * Flags `video` tags in help XML whose preview image cannot be resolved, and offers quick fixes
 * that generate one. The visitor resolves the video `src` against the element's help module. It
 * also resolves the expected preview path. A problem is registered only when the video resolves
 * but the preview does not. The fix resolves the video again and runs the converter to write an
 * image next to it. It then refreshes the local file system and searches usages of the video file
 * to set `preview-src` on every `video` tag that refers to it.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.util.findParentOfType
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.refactoring.RefactoringFactory
import nebula.util.ImageName
import org.apache.commons.io.FilenameUtils
import stardust.project.HelpSolution
import stardust.util.StardustBundle
import stardust.util.Utils
import stardust.util.mediaConvertor.FFmpegBasedConvertor
import stardust.util.mediaConvertor.VideoToPreviewConvertor
import stardust.util.resolveMediaPathToPsiFile

class VideoHasNoPreviewInspection : StardustXmlInspectionBase() {
    override fun ourVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession, isOnTheFly: Boolean) = object : XmlElementVisitor() {
        override fun visitXmlTag(tag: XmlTag) {
            if (tag.name != "video") return
            val helpModule = HelpSolution.moduleForPsiElement(tag) ?: return
            val currentFile = tag.containingFile?.virtualFile ?: return
            val videoSrc = tag.getAttributeValue("src")
                ?: return
            helpModule.resolveMediaPathToPsiFile(currentFile, videoSrc) ?: return // we won't report the problem if the video source
            // does not resolve to a file
            val previewSrc = tag.getAttributeValue("preview-src")
                ?: ImageName.of(videoSrc).withExtension(PNG_EXTENSION).toString() // without an explicit preview-src, the video path with the png extension is expected
            // The elvis makes registration happen only when the preview path fails to resolve; PNG
            // is offered as the high-priority fix and JPG as the alternative.
            helpModule.resolveMediaPathToPsiFile(currentFile, previewSrc)
                ?: holder.registerProblem(
                    tag,
                    StardustBundle.message("inspection.video.has.no.preview.image"),
                    CreatePreviewHighPriorityQuickFix(PNG_EXTENSION),
                    CreatePreviewQuickFix(JPG_EXTENSION)
                )
        }
    }

    /**
     * Open so the high-priority subclass can reuse it; `extension` picks both the generated file's
     * suffix and the suffix written into `preview-src`.
     */
    private open class CreatePreviewQuickFix(val extension: String) : LocalQuickFix {
        override fun getFamilyName() = StardustBundle.message("quickfix.create.preview.image")

        override fun getName() = StardustBundle.message("quickfix.create.preview.image.with.format", extension)

        /**
         * No preview is produced, since this fix writes a file on disk via the converter rather
         * than editing the document.
         */
        override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor) = IntentionPreviewInfo.EMPTY

        /**
         * Everything is re-derived from the descriptor's tag; if the module, `src`, file or
         * resolved video is missing, the fix returns without doing anything.
         */
        override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
            val tag = descriptor.psiElement as? XmlTag ?: return
            val module = HelpSolution.moduleForPsiElement(tag) ?: return
            val videoSrc = tag.getAttributeValue("src") ?: return
            val currentFile = tag.containingFile?.virtualFile ?: return
            val sourcePsiFile = module.resolveMediaPathToPsiFile(currentFile, videoSrc) ?: return
            val videoFile = sourcePsiFile.virtualFile ?: return
            val sourceFile = videoFile.toNioPath()
            try {
                // The output sits beside the video with its extension swapped, e.g. `demo.mp4`
                // with extension `png` gives `demo.png` in the same directory.
                val baseName = FilenameUtils.getBaseName(sourceFile.fileName.toString())
                FFmpegBasedConvertor.getInstance<VideoToPreviewConvertor>(module.solution, VideoToPreviewConvertor::class.java)
                    .convert(sourceFile, sourceFile.parent.resolve("$baseName.$extension"))
            } catch (e: Exception) {
                // Any conversion failure is shown to the user and stops the fix before any tag is
                // modified.
                Utils.showError("Cannot create a preview image: ${e.message}", project, null)
                return
            }
            // Refreshes the local file system so the IDE can see the newly written image.
            LocalFileSystem.getInstance().refresh(true)
            // The rename refactoring is only built to call `findUsages`; the rename itself is not
            // run here.
            val usagesFinder = RefactoringFactory.getInstance(project).createRename(sourcePsiFile, videoSrc, false, true)
            val usages = usagesFinder.findUsages() ?: return
            // Keeps usages found inside an XML attribute, climbs to the enclosing tag and keeps
            // only `video` tags, so every tag using this video gets the attribute, not just the
            // flagged one.
            for (videoTag in usages.filter { it != null && it.isValid && it.element?.parent is XmlAttribute }.mapNotNull { it.element?.findParentOfType<XmlTag>() }.filter { it.name == "video" }) {
                val src = videoTag.getAttributeValue("src") ?: continue
                // Derived from each tag's own `src`, so each usage keeps the path form it already
                // uses.
                val newValue = ImageName.of(src).withExtension(extension).toString()
                videoTag.setAttribute("preview-src", newValue)
            }
        }
    }

    /**
     * Implementing `HighPriorityAction` places this variant above the plain one in the fix list.
     */
    private class CreatePreviewHighPriorityQuickFix(extension: String) : CreatePreviewQuickFix(extension), HighPriorityAction

    companion object {
        private const val PNG_EXTENSION = "png"
        private const val JPG_EXTENSION = "jpg"
    }

}

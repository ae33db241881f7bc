/*
 * Reports media references in Writerside files whose target file is not of the expected media
 * type. The inspection gives a visitor only to files that pass isOurFile. The visitor routes each
 * element by its class. XML tags go to an XML visitor that checks set attributes for each tag
 * name. Markdown paragraphs and link destinations go to a Markdown visitor that checks every image
 * reference on them. Both paths resolve the reference to a file, guess its media type from the
 * virtual file, and register an error when that type differs from the one expected.
 */
package com.intellij.writerside.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.navigation.media.WritersideImageSymbolReference
import com.intellij.writerside.navigation.media.WritersideMediaFileSymbolReference
import com.intellij.writerside.navigation.media.WritersideVideoSymbolReference
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownLinkDestination
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import stardust.util.MediaType
import stardust.util.StardustBundle
import stardust.util.guessMediaType
import stardust.util.isOurFile

class UnexpectedMediaTypeInspection : LocalInspectionTool() {

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
        val file = session.file
        // Files rejected by isOurFile get the empty visitor, so nothing in them is inspected.
        if (!file.isOurFile()) {
            return PsiElementVisitor.EMPTY_VISITOR
        }
        return CustomUnexpectedMediaTypeVisitor(holder)
    }

    class CustomUnexpectedMediaTypeVisitor(private val holder: ProblemsHolder) : PsiElementVisitor() {
        private val markdownVisitor: MarkdownElementVisitor = object : MarkdownElementVisitor() {
            override fun visitParagraph(paragraph: MarkdownParagraph) {
                // Every image symbol reference on the paragraph is checked, not only the first.
                // References of other kinds are dropped by the filter.
                PsiSymbolReferenceService.getService().getReferences(paragraph)
                    .filterIsInstance<WritersideImageSymbolReference>()
                    .forEach { checkReference(it, holder) }
                super.visitParagraph(paragraph)
            }

            override fun visitLinkDestination(linkDestination: MarkdownLinkDestination) {
                PsiSymbolReferenceService.getService().getReferences(linkDestination)
                    .filterIsInstance<WritersideImageSymbolReference>()
                    .forEach { checkReference(it, holder) }
                super.visitLinkDestination(linkDestination)
            }
        }

        private val xmlVisitor: XmlElementVisitor = object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {
                // Only img, icon and video tags are checked, and any other name just reaches the
                // super call. For a video tag, src must point to a video while preview-src must
                // point to an image.
                when (tag.name) {
                    "img" -> {
                        checkMediaXmlAttribute<WritersideImageSymbolReference>(tag, "src", MediaType.IMAGE, holder)
                        checkMediaXmlAttribute<WritersideImageSymbolReference>(tag, "preview-src", MediaType.IMAGE, holder)
                        checkMediaXmlAttribute<WritersideImageSymbolReference>(tag, "dark-src", MediaType.IMAGE, holder)
                    }

                    "icon"  -> {
                        checkMediaXmlAttribute<WritersideImageSymbolReference>(tag, "src", MediaType.IMAGE, holder)
                    }

                    "video" -> {
                        checkMediaXmlAttribute<WritersideVideoSymbolReference>(tag, "src", MediaType.VIDEO, holder)
                        checkMediaXmlAttribute<WritersideImageSymbolReference>(tag, "preview-src", MediaType.IMAGE, holder)
                    }
                }

                super.visitXmlTag(tag)
            }
        }

        /**
         * Dispatches by runtime class and calls the matching method of the nested visitor
         * directly. Elements of any other type go to the base visitElement.
         */
        override fun visitElement(element: PsiElement) {
            when (element) {
                is XmlTag -> xmlVisitor.visitXmlTag(element)
                is MarkdownParagraph -> markdownVisitor.visitParagraph(element)
                is MarkdownLinkDestination -> markdownVisitor.visitLinkDestination(element)
                else -> super.visitElement(element)
            }
        }

        /**
         * Markdown references are always judged as images, since IMAGE is the only accepted type
         * here. An unresolvable reference is skipped. A resolved file with no virtual file gets a
         * null media type, which is not IMAGE, so it is reported. The highlight covers only
         * ref.rangeInElement, so a paragraph holding two bad references gets two separate marks.
         */
        private fun checkReference(ref: WritersideImageSymbolReference, holder: ProblemsHolder) {
            val file: PsiFile = ref.resolveToFirstPsiFile() ?: return
            
            val mediaType = file.virtualFile?.guessMediaType()
            if (mediaType == MediaType.IMAGE) return

            holder.registerProblem(ref.element, StardustBundle.message("inspection.message.unexpected.file.type.image.file.is.expected"), ProblemHighlightType.GENERIC_ERROR, ref.rangeInElement)
        }

        /**
         * The function is inline with a reified type so that filterIsInstance<T> can test the
         * reference class at runtime. A missing attribute, a missing value element, no reference
         * of type T, or no resolved file each end the check without a report. Only the first
         * reference of type T is considered.
         */
        inline fun <reified T : WritersideMediaFileSymbolReference> checkMediaXmlAttribute(
            tag: XmlTag,
            attributeName: String,
            expectedType: MediaType,
            holder: ProblemsHolder
        ) {
            val element: XmlAttributeValue = tag.getAttribute(attributeName)?.valueElement ?: return
            val ref = PsiSymbolReferenceService.getService().getReferences(element)
                .filterIsInstance<T>()
                .firstOrNull() ?: return
            
            // The file of the first resolved target is used. An empty result or a null file there
            // also ends the check.
            val file: PsiFile = ref.resolveReference()?.map { it.psiFile }?.firstOrNull() ?: return

            // files without a virtual file have no known media type and are reported
            val mediaType = file.virtualFile?.guessMediaType()
            if (mediaType == expectedType) return

            // Unlike checkReference, the problem here covers the whole attribute value element.
            // Only IMAGE and VIDEO have branches, so any other expected type registers nothing.
            when(expectedType) {
                MediaType.IMAGE -> holder.registerProblem(element, StardustBundle.message("inspection.message.unexpected.file.type.image.file.is.expected"), ProblemHighlightType.GENERIC_ERROR)
                MediaType.VIDEO -> holder.registerProblem(element, StardustBundle.message("inspection.message.unexpected.file.type.video.file.is.expected"), ProblemHighlightType.GENERIC_ERROR)
            }
        }
        
    }
}

/*
 * Flags content DOM elements that can hold a title when the matching node in the topic's article
 * model has no title, and reports an error with a quick fix. The check links the DOM element back
 * to the model by comparing XML tags. So it needs a containing topic with a bound article and a
 * root. The fix writes an empty title attribute in a write command and moves the caret into it.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder
import com.intellij.util.xml.highlighting.DomHighlightingHelper
import stardust.project.dom.content.ContentElement
import stardust.project.dom.content.TitleHolder
import stardust.util.StardustBundle
import stardust.util.Utils

class TitleMissingInspection : TopicContentInspectionsBase<ContentElement>(ContentElement::class.java) {

    override fun checkDomElement(element: DomElement, holder: DomElementAnnotationHolder, helper: DomHighlightingHelper) {
        if (element !is TitleHolder) return
        val article = (element as? ContentElement)?.containingTopic?.boundItem ?: return
        val rootTag = article.root ?: return
        // Finds the article node built from the same XML tag; if no node matches, nothing is
        // reported.
        val tag = rootTag.descendantElementsAsList.firstOrNull {
            it.baseElement == element.xmlTag
        } ?: return
        // The title comes from the model node, not from the DOM attribute.
        if (tag.title != null) {
            return
        }
        holder.createProblem(
                element, HighlightSeverity.ERROR, StardustBundle.message("inspection.missing.title"),
                object : LocalQuickFix {
                    override fun getName() = StardustBundle.message("inspection.content.create.title.attribute")

                    override fun getFamilyName(): String = name

                    override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
                        val oldFile = problemDescriptor.psiElement.containingFile
                        // Setting an empty string creates the attribute, so its value element
                        // exists for the caret to land in.
                        WriteCommandAction.runWriteCommandAction(project) {
                            (element as TitleHolder).title.stringValue = ""
                            (element as TitleHolder).title.xmlAttributeValue?.let { attr ->
                                Utils.positionCursor(project, oldFile, attr)
                            }
                        }
                    }
                })
    }

}

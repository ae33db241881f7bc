/*
 * Flags text that sits directly against a neighbouring tag with no separating space, in files
 * accepted by isOurFile. For each XmlText node, the visitor checks the last character when the
 * next sibling is a tag and the first character when the previous sibling is a tag. The two checks
 * are independent, so one text node can get two problems. A character passes if it is whitespace
 * or belongs to charsAfter or charsBefore respectively. Adjacency to tags in ignoredTags is never
 * reported. Each problem carries a quick fix that pads the text with one space on the offending
 * side.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlText

import stardust.util.StardustBundle.message
import stardust.util.Utils
import stardust.util.isOurFile

class MissingSpaceChecker: LocalInspectionTool() {

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession): PsiElementVisitor {
        val currentFile = session.file
        // Other files get the empty visitor, so none of their elements are examined.
        if (!currentFile.isOurFile()) return PsiElementVisitor.EMPTY_VISITOR

        return object : PsiElementVisitor() {
            override fun visitElement(psiElement: PsiElement) {
                if (psiElement !is XmlText) return

                val next = psiElement.nextSibling
                // An empty value yields null here, so an empty text node skips this check, and the
                // first-character check below as well.
                psiElement.value.lastOrNull()?.toString()?.let { lastChar ->
                    if (next is XmlTag && !ignoredTags.contains(next.name) && !charsAfter.contains(lastChar) && !Utils.WHITESPACE_RX.matcher(
                            lastChar
                        ).matches()
                    ) {
                        // The range is relative to the element and covers only its final
                        // character. For text "hello" followed by <b>, this is TextRange(4, 5),
                        // which highlights the "o".
                        val range = TextRange(psiElement.text.length - 1, psiElement.text.length)

                        val message = message("inspection.content.text.adjacent.to.lt.should.end.with.space.message")
                        holder.registerProblem(psiElement, range, message, AddSpaceAfterQuickFix(psiElement))
                    }
                }

                val previous = psiElement.prevSibling
                psiElement.value.firstOrNull()?.toString()?.let { firstChar ->
                    if (previous is XmlTag && !ignoredTags.contains(previous.name) && !charsBefore.contains(firstChar) && !Utils.WHITESPACE_RX.matcher(
                            firstChar
                        ).matches()
                    ) {
                        // Highlights only the first character, such as the "n" in "next" right
                        // after </b>.
                        val range = TextRange(0, 1)

                        val message =
                            message("inspection.content.text.adjacent.to.gt.should.start.with.space.message")
                        holder.registerProblem(psiElement, range, message, AddSpaceBeforeQuickFix(psiElement))
                    }
                }
            }

            /**
             * Holds the text node found by the visitor, and the fix edits that node rather than
             * the descriptor's element.
             */
            inner class AddSpaceAfterQuickFix(val psiElement: XmlText) : LocalQuickFix {
                override fun getName(): String = message("inspection.content.text.adjacent.to.lt.should.end.with.space.fix")
                override fun getFamilyName(): String {
                    return name
                }

                override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                    // insert acceptable character (i.e. one that would have dismissed the error) to the end of the element
                    psiElement.value = psiElement.value + " "
                }
            }

            /**
             * Mirrors AddSpaceAfterQuickFix for the previous-sibling case, so the first character
             * becomes whitespace and the before-check passes on the next run.
             */
            inner class AddSpaceBeforeQuickFix(val psiElement: XmlText) : LocalQuickFix {
                override fun getName(): String =
                    message("inspection.content.text.adjacent.to.gt.should.start.with.space.fix")
                override fun getFamilyName(): String {
                    return name
                }

                override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                    // insert acceptable character to the beginning of the element
                    psiElement.value = " ${psiElement.value}"
                }
            }
        }
    }

    private val commonChars: Set<String> = setOf("\"", "'", "/", "\\", "|", "\\n")
    private val endPunctuation = setOf(".", ",", ";", "-", ":")
    private val leftBrackets = setOf("(", "[", "{", "<")
    private val rightBrackets = setOf(")", "]", "}", ">")
    /**
     * Text may end with an opening bracket or a quote before a tag, so "see (" followed by <a> is
     * not reported.
     */
    private val charsAfter = commonChars + leftBrackets
    /**
     * Text may start with a closing bracket or punctuation after a tag, so "<b>word</b>, more"
     * passes while "<b>word</b>more" is flagged.
     */
    private val charsBefore = commonChars + rightBrackets + endPunctuation
    /**
     * Text next to these tags is never checked in either direction.
     */
    private val ignoredTags = setOf("snippet", "include", "if", "br")
}

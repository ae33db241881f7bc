/*
 * Flags code-block tags in isOurFile files that have both a src attribute and body text, and
 * offers to remove the attribute or to clear the tag through ClearAndCloseTag.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.xml.XmlTag
import stardust.project.dom.inspections.fixes.RemoveAttribute
import stardust.util.StardustBundle
import stardust.util.isOurFile

class NonEmptyCodeBlockWithSrcInspection : LocalInspectionTool() {
    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
        session: LocalInspectionToolSession
    ): PsiElementVisitor {
        val file = session.file

        return if (file.isOurFile()) object : PsiElementVisitor() {
            override fun visitElement(element: PsiElement) {
                if (element !is XmlTag || element.name != "code-block") return

                val srcAttribute = element.getAttribute("src")
                // The raw value text is used, so a body of only whitespace already counts as
                // non-empty.
                val codeBlockContents = element.value.text

                if (srcAttribute != null && codeBlockContents.isNotEmpty()) {
                    // The range is relative to the tag and skips the opening angle bracket, so for
                    // code-block it spans 1 to 11, which covers only the name. The smart pointer
                    // lets the fix find the attribute again after reparsing.
                    holder.registerProblem(
                        element,
                        TextRange(1, element.name.length + 1),
                        StardustBundle.message("inspection.non.empty.code.block.with.src"),
                        RemoveAttribute(SmartPointerManager.createPointer(srcAttribute)),
                        ClearAndCloseTag()
                    )
                }
            }
        }
        else PsiElementVisitor.EMPTY_VISITOR
    }

}

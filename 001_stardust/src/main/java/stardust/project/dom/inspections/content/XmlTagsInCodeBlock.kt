/*
 * Inspection that reports `code-block` tags containing child XML tags whose content is not already
 * CDATA-wrapped. It offers a quick fix to wrap the content in CDATA and another to convert it to
 * character entities.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle
import stardust.util.isOurFile

class XmlTagsInCodeBlock : LocalInspectionTool() {
    /**
     * Files for which `isOurFile` is false get the empty visitor and are never inspected.
     */
    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean, session: LocalInspectionToolSession) =
        if (!session.file.isOurFile()) PsiElementVisitor.EMPTY_VISITOR
        else object : PsiElementVisitor() {
            override fun visitElement(element: PsiElement) {
                if (element !is XmlTag || element.name != "code-block")
                    return
                if (element.hasChildTags() && !element.value.text.isWrappedWithCdata())
                    // The range starts after `<` and spans the tag name, e.g. 1 to 11 for
                    // `code-block`.
                    holder.registerProblem(
                        element, TextRange(1, 1 + element.name.length),
                        StardustBundle.message("inspection.xml.tags.in.code.block"),
                        WrapWithCdata(), ConvertToCharEntities()
                    )
            }
        }

    /**
     * Only direct child tags count.
     */
    private fun XmlTag.hasChildTags() =
        PsiTreeUtil.getChildrenOfTypeAsList(this, XmlTag::class.java).isNotEmpty()

    /**
     * The content is trimmed first, so ` <![CDATA[x]]> ` still counts as wrapped.
     */
    private fun String.isWrappedWithCdata() =
        trim().startsWith(cDataStart) && trim().endsWith(cDataEnd)

}

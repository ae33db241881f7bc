/*
 * Escapes &, < and > in the body of the problem's XML tag, keeps the tag's opening and closing
 * markup as they are, and replaces the tag with one parsed from the escaped text.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle.message

class ConvertToCharEntities : LocalQuickFix {

    override fun getName(): String =
        message("inspection.xml.tags.in.code.block.fix.convert.to.char.entities")

    override fun getFamilyName(): String = name

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // Nothing happens if the problem element is not a tag or if decompose finds no match.
        val xmlTag = descriptor.psiElement as? XmlTag ?: return

        val destructured = decompose(xmlTag.text) ?: return

        val openingTag = destructured.match.groupValues[1]
        val valueText = destructured.match.groupValues[2]
        val closingTag = destructured.match.groupValues[3]

        // "&" must be replaced first; otherwise the "&" inside "&lt;" and "&gt;" would be escaped
        // again to "&amp;lt;".
        val replacementRules = listOf(
            "&" to "&amp;",
            "<" to "&lt;",
            ">" to "&gt;"
        )

        // The rules apply in list order, so "a<b && c" becomes "a&lt;b &amp;&amp; c".
        val convertedValueText = replacementRules.fold(valueText) { text, (from, to) ->
            text.replace(from, to)
        }


        val xmlElementFactory = XmlElementFactory.getInstance(project)

        // The new tag is built from the original opening and closing markup around the escaped
        // body.
        xmlElementFactory
            .createTagFromText(openingTag + convertedValueText + closingTag)
            .let { xmlTag.replace(it) }
    }
}

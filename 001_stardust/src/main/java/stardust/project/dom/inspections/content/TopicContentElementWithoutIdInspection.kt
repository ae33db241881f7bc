/*
 * Flags tags whose lower-cased name is in a configurable list but whose id attribute is missing or
 * empty, and offers a fix that adds an id. The list is a public mutable property that the options
 * pane edits as a string list. The visitor reads it for each tag.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.options.OptPane
import com.intellij.codeInspection.options.OptPane.pane
import com.intellij.codeInspection.options.OptPane.stringList
import com.intellij.codeInspection.options.StringValidator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.intentions.AddElementIdQuickFix
import java.util.Locale
import stardust.util.StardustBundle

class TopicContentElementWithoutIdInspection : StardustXmlInspectionBase() {

    /**
     * The property name must equal the string given to stringList, because the options pane binds
     * to the field by that name.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var elementsWithMandatoryId: MutableList<String> = mutableListOf("chapter", "procedure", "def", "tab", "snippet")

    override fun getOptionsPane(): OptPane {
        return pane(
                stringList(
                        "elementsWithMandatoryId", StardustBundle.message("inspection.element.without.id.list.label"),
                        object : StringValidator {

                            override fun validatorId(): String = "elementsNameValidator"

                            override fun getErrorMessage(project: Project?, s: String): String? {
                                // Any character other than an ASCII letter or hyphen rejects the
                                // entry: "my_tab" fails on the underscore, while "code-block"
                                // passes. Returning null marks the entry valid.
                                val pattern = "[^a-zA-Z-]".toRegex()
                                return if (s.contains(pattern)) {
                                    StardustBundle.message("inspection.element.without.id.list.validator")
                                } else {
                                    null
                                }
                            }
                        }
                ))
    }

    override fun ourVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession,
                            isOnTheFly: Boolean): XmlElementVisitor {
        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) { // check for missing ids
                // Names are lower-cased before lookup, so a tag Chapter matches the entry
                // "chapter", but an entry "Chapter" never matches anything.
                val tagNameLowercase = tag.getName().lowercase(Locale.getDefault())
                if (elementsWithMandatoryId.contains(tagNameLowercase)) {
                    // An id attribute with an empty value is treated the same as no attribute.
                    if (tag.getAttributeValue("id").isNullOrEmpty()) {
                        // The range starts at 1 to skip the opening '<' and spans the name: for
                        // <procedure> it covers offsets 1 to 10.
                        holder.registerProblem(tag,
                                TextRange(1, tag.getName().length + 1),
                                StardustBundle.message("inspection.content.id.attribute.is.missing"),
                                AddElementIdQuickFix())
                    }
                }
            }
        }
    }
}

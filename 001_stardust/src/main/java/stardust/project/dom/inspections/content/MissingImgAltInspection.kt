/*
 * Reports img tags whose alt attribute is absent or blank and offers a quick fix that fills alt
 * with text built from the src path. The fix takes src without its extension, or a bundle default
 * when that fails. buildNewValue then splits it into words, drops words found in the parsed
 * BLACK_LIST and capitalizes the rest. BLACK_LIST is a comma-separated string edited in the
 * options panel and read only when a fix runs.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlTag

import java.awt.BorderLayout
import java.awt.event.KeyEvent
import java.awt.event.KeyListener
import java.util.Locale

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

import stardust.util.StardustBundle.message

class MissingImgAltInspection : StardustXmlInspectionBase() {

    /**
     * These are matched case-sensitively with endsWith, so a src ending in ".PNG" falls back to
     * the default alt text.
     */
    private val ALLOWED_IMAGE_EXTENTIONS = listOf(".png", ".jpeg", ".gif", ".jpg")
    /**
     * Raw comma-separated keywords, parsed by blackListValues each time a fix is applied, so edits
     * affect only later fixes.
     */
    var BLACK_LIST : String = ""

    override fun createOptionsPanel(): JComponent {
        val panel = JPanel(BorderLayout())
        val blackList = JTextField()
        val label = JLabel(message("inspection.content.list.of.keywords.to.skip.in.alt"))
        blackList.text = this.BLACK_LIST
        panel.add(label, BorderLayout.NORTH)
        panel.add(blackList, BorderLayout.SOUTH)
        blackList.addKeyListener(object : KeyListener {
            override fun keyTyped(e: KeyEvent) {
            }

            override fun keyPressed(e: KeyEvent) {
            }

            // Copies the field's text back on every key release, so the setting follows typing
            // without a separate apply step.
            override fun keyReleased(e: KeyEvent) {
                this@MissingImgAltInspection.BLACK_LIST = blackList.text
            }
        })
        return panel
    }

    override fun ourVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession, isOnTheFly: Boolean): XmlElementVisitor {
        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {
                // A missing alt (null) and one holding only spaces are both treated as absent.
                if (tag.name == "img" && StringUtil.isEmptyOrSpaces(tag.getAttributeValue("alt") )) {
                    holder.registerProblem(tag, message("inspection.content.alt.attribute.is.missing"),
                        object : LocalQuickFix {
                            override fun getFamilyName(): String {
                                return getName()
                            }

                            override fun getName(): String {
                                return message("inspection.fix.generate.alt.attribute")
                            }

                            override fun applyFix(project: Project, problemDescriptor: ProblemDescriptor) {
                                // Writes to the tag captured by the visitor and replaces any
                                // existing blank alt value.
                                tag.setAttribute(
                                    "alt",
                                    buildNewValue(getSrcForAlt(tag), blackListValues(BLACK_LIST))
                                )
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * For "Icon, IMG," the trailing empty piece is dropped and each entry is trimmed of control
     * and space characters and lowercased, giving ["icon", "img"]. A blank string gives an empty
     * list.
     */
    internal fun blackListValues(value: String) : List<String> {
        val list: List<String> =  if (StringUtil.isEmptyOrSpaces(value)) emptyList() else value.split(",").dropLastWhile { it.isEmpty() }
            .map { it.trim { c -> c <= ' ' }.lowercase(Locale.getDefault()) }
        return list
    }

    /**
     * For "images/myLogoIcon" with the blacklist ["images"], the slash becomes a space and
     * camel-case boundaries split the text to "images my Logo Icon". "images" is then filtered
     * out, and the rest is lowercased and capitalized to "My Logo Icon". Runs of two or more
     * whitespace characters collapse to one space.
     */
    internal fun buildNewValue(value: String, blackList: List<String>): String =
        StringUtil.capitalizeWords(
            value
                .replace(Regex("[^a-zA-Z0-9\\s]"), " ")
                .replace(Regex("\\s{2,}|(?<=[a-z])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])"), " ")
                .split(" ").dropLastWhile { it.isEmpty() }
                .filter { word ->  !blackList.contains(word.lowercase(Locale.getDefault())) }
                .joinToString(" ")
                .lowercase(Locale.getDefault()), true
        ).trim { it <= ' ' }

    /**
     * For src "img/cat.png" this returns "img/cat". isNormalSrc guarantees the value ends in a
     * dotted extension, so lastIndexOf never yields -1 here.
     */
    internal fun getSrcForAlt(tag: XmlTag): String {
        val srcForAlt = tag.getAttributeValue("src")
        return if (srcForAlt != null  && isNormalSrc(srcForAlt)) {
            srcForAlt.substring(0, srcForAlt.lastIndexOf("."))
        } else message("inspection.default.alt")
    }

    private fun isNormalSrc(value: String): Boolean {
        if (!StringUtil.isEmptyOrSpaces(value) && ALLOWED_IMAGE_EXTENTIONS.any { ext -> value.endsWith(ext) }) {
            return true
        }
        return false
    }
}

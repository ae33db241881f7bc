package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlAttribute
import stardust.util.StardustBundle

/**
 * The fix FormatElementInspection offers for a value written in the wrong form: it replaces the
 * first comma-separated part equal to [value] by [newValue] and keeps the other parts and the
 * spaces around the replaced one. For example, "bold, Italic" with "Italic" -> "italic" becomes
 * "bold, italic". The parts are those of [fullValue], read when the problem was found.
 */
internal class ReplaceValueQuickFix(
    private val value: String,
    private val newValue: String,
    private val attribute: XmlAttribute,
    private val fullValue: String,
) : LocalQuickFix {
    override fun getName(): String = StardustBundle.message("format.inspection.replace.value", value, newValue)

    override fun getFamilyName(): String = StardustBundle.message("format.inspection.replace.value.family")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val parts = fullValue.split(",").toMutableList()
        val index = parts.indexOfFirst { it.trim() == value }
        if (index < 0) return
        parts[index] = parts[index].replace(value, newValue)
        attribute.value = parts.joinToString(",")
    }
}

/*
 * Inspects `<format>` XML tags and reports problems with their style and color attributes,
 * offering quick fixes. The visitor looks at each format tag. If neither attribute is present, it
 * raises one error with fixes that add either attribute, using the defaults the options panel
 * edits. A present attribute's value is split on commas, and each part goes through a size check
 * and then checks for allowed value, duplicates and conflicts. Every report points at that part's
 * text range inside the value element, counted from the opening quote.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.TextRange
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.writerside.nebula.util.color.ColorInfo

import java.awt.BorderLayout
import java.awt.event.ItemEvent
import java.util.function.Consumer

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

import nebula.core.content.article.tags.Format

import stardust.project.dom.inspections.fixes.AddAttribute
import stardust.project.dom.inspections.fixes.RemoveItemFromList
import stardust.util.StardustBundle

/**
 * Contains different checks for the content of <format> element. The rules are:
 * - at least one of the `color` and `style` attributes is required.
 *
 * The `color` attribute can only contain one value:
 * - attribute must not be empty.
 * - value must be one of possible colors or a hex value in the form #RRGGBB.
 * - short hex-values (e.g. #BBB) are not allowed in color definition.
 *
 * The `style` attribute can only contain values from [Format.FormatStyle].
 * - attribute must not be empty.
 * - value must be one of possible values, written in the same case.
 * - a comma must be followed by a value.
 * - values must be unique, no duplicates allowed.
 * - values must not conflict with each other.
 */
class FormatElementInspection : StardustXmlInspectionBase() {

    /**
     * Value that the add-style quick fix inserts when a format tag has neither attribute; the
     * options panel overwrites it with the chosen style.
     */
    var defaultStyle = Format.FormatStyle.BOLD.value
    /**
     * Value that the add-color quick fix inserts in the same case; the options panel overwrites it
     * with the chosen color key.
     */
    var defaultColor = "BLACK"

    /**
     * Color combo goes on top and style combo below; each handler writes the selection back into
     * the matching default field and ignores null, so the field keeps its last value.
     */
    override fun createOptionsPanel(): JComponent {

        val mainPanel = JPanel(BorderLayout())

        mainPanel.add(
            labeledComboPanel(
                StardustBundle.message("format.inspection.default.format.color"),
                ArrayList(ColorInfo.AVAILABLE_COLORS.keys),
                defaultColor,
            ) {
                if (it != null) {
                    defaultColor = it
                }
            }, BorderLayout.NORTH
        )

        mainPanel.add(
            labeledComboPanel(
                StardustBundle.message("format.inspection.default.format.style"),
                ArrayList(POSSIBLE_STYLES),
                defaultStyle,
            ) {
                if (it != null) {
                    defaultStyle = it
                }
            },
            BorderLayout.SOUTH
        )

        return mainPanel
    }

    /**
     * Only tags named format are inspected; both attributes are checked independently, so a tag
     * with both can get reports for each.
     */
    override fun ourVisitor(
        holder: ProblemsHolder,
        session: LocalInspectionToolSession,
        isOnTheFly: Boolean
    ): XmlElementVisitor = object : XmlElementVisitor() {
        override fun visitXmlTag(tag: XmlTag) {
            if ("format" != tag.name) {
                return
            }

            val style = tag.getAttribute("style")
            val color = tag.getAttribute("color")
            // -1 leaves the style list unbounded, while 1 lets color hold a single value. The
            // returned Boolean only says whether the attribute exists, not whether its value
            // passed.
            val checkStyle = checkAttribute(holder, style, POSSIBLE_STYLES, -1)
            val checkColor = checkAttribute(holder, color, ColorInfo.AVAILABLE_COLORS.keys, 1)

            // Reached only when neither attribute exists; an attribute with an empty value still
            // counts as present and is reported by checkAllowedValues instead.
            if (!checkStyle && !checkColor) {
                holder.registerProblem(
                    tag,
                    StardustBundle.message("format.inspection.message.specify.style.or.color"),
                    ProblemHighlightType.ERROR,
                    AddAttribute("style", defaultStyle, isOnTheFly, POSSIBLE_STYLES),
                    AddAttribute("color", defaultColor, isOnTheFly, ColorInfo.AVAILABLE_COLORS.keys)
                )
            }
        }
    }

    /**
     * Runs the value checks only for an existing attribute and tells the caller whether it
     * existed; a missing attribute reports nothing here.
     */
    private fun checkAttribute(
        holder: ProblemsHolder,
        xmlAttribute: XmlAttribute?,
        allowedValues: Set<String>,
        maxValueListSize: Int
    ): Boolean {
        if (xmlAttribute != null) {
            checkAllowedValues(xmlAttribute, allowedValues, holder, maxValueListSize)
            return true
        }
        return false
    }

    companion object {

        /**
         * Value strings of every FormatStyle entry; lookups against this set are case-sensitive,
         * and case mismatches get their own report.
         */
        val POSSIBLE_STYLES = Format.FormatStyle.values().map { it.value }.toSet()


        /**
         * Listed in both directions so that each member of a conflicting pair can be looked up and
         * flagged on its own.
         */
        private val conflictingStyles = mapOf(
            Format.FormatStyle.SUBSCRIPT.value to Format.FormatStyle.SUPERSCRIPT.value,
            Format.FormatStyle.SUPERSCRIPT.value to Format.FormatStyle.SUBSCRIPT.value,

            Format.FormatStyle.STRIKETHROUGH.value to Format.FormatStyle.UNDERLINE.value,
            Format.FormatStyle.UNDERLINE.value to Format.FormatStyle.STRIKETHROUGH.value,
        )

        /**
         * Used with matches, so the whole text must be a hash plus exactly six hex digits; #BBB or
         * seven digits fail.
         */
        private val HEX_COLOR = "#[A-Fa-f0-9]{6}".toRegex()
        /**
         * Six hex digits with no hash, which the color check offers to fix by adding the prefix.
         */
        private val HEX_COLOR_WITHOUT_HASH_PREFIX = "[A-Fa-f0-9]{6}".toRegex()

        /**
         * A null or empty value, or an attribute without a value element, gets one error on the
         * whole attribute, and the per-part checks are skipped because they report against the
         * value element.
         */
        private fun checkAllowedValues(
            attribute: XmlAttribute,
            allowedValues: Set<String>,
            holder: ProblemsHolder,
            maxValueListSize: Int

        ) {
            val value = attribute.value

            val element: XmlAttributeValue? = attribute.valueElement

            if (value.isNullOrEmpty() || element == null) {
                holder.registerProblem(
                    attribute,
                    StardustBundle.message("format.inspection.message.attribute.value.cannot.be.empty"),
                    ProblemHighlightType.ERROR
                )
                return
            }

            checkValueAndReportProblems(allowedValues, holder, attribute, element, maxValueListSize, value)
        }



        /**
         * Walks the comma-separated parts while tracking each part's offset inside the value
         * element. scanner starts at 1 to skip the opening quote and grows by the part length plus
         * one for the comma. For "bold, italic", bold gets 1..5, scanner becomes 6, and " italic"
         * gets 7..13 after its space is skipped.
         */
        private fun checkValueAndReportProblems(
            allowedValues: Set<String>,
            holder: ProblemsHolder,
            attribute: XmlAttribute,
            element: XmlAttributeValue,
            maxValueListSize: Int,
            fullValue: String
        ) {
            var scanner = 1
            val valueList = fullValue.split(",")
            for ((valueNumber, value) in valueList.withIndex()) {
                val range = createRange(value, scanner)
                val trimmed = value.trim()
                val valueStart: Int = range.startOffset

                // Once a part exceeds the limit, a single problem covers the rest of the value and
                // the loop ends, so later parts get no other checks.
                if (!checkIfFits(maxValueListSize, holder, element, attribute, valueList, valueStart, fullValue, valueNumber)) return

                // The three checks run independently, so one part can get several reports, for
                // example a wrong letter case and a duplicate.
                checkIfAllowed(trimmed, allowedValues, holder, element, range, attribute, fullValue)
                checkIfDuplicate(trimmed, valueList, holder, element, range, attribute)
                checkConflicts(trimmed, valueList, element, holder, range)
                scanner += (value.length + 1)
            }
        }



        /**
         * Maps a part to its range within the value element, covering only the trimmed text.
         */
        private fun createRange(
            part: String,
            scanner: Int
        ): TextRange {
            // For a whitespace-only part, spaces equals the whole part length and the trimmed
            // length is zero, which yields a zero-length range just past the whitespace.
            val spaces = part.takeWhile { it.isWhitespace() }.length
            val start = when {
                // An empty first part, as in ",bold", starts at offset 1, which is the leading
                // comma itself.
                part.isEmpty() && scanner == 1 -> 1
                part.isEmpty() -> scanner - 1 // empty part: point at the preceding comma
                else -> scanner + spaces // skip leading whitespace of the part
            }

            val end = start + if (part.isEmpty()) 1 else part.trim().length // empty parts get a one-character range

            return TextRange(start, end)
        }

        /**
         * Returns false for the first part whose zero-based index reaches the limit; a limit of -1
         * turns the check off.
         */
        private fun checkIfFits(
            maxValueListSize: Int,
            holder: ProblemsHolder,
            element: XmlAttributeValue,
            attribute: XmlAttribute,
            valueList: List<String>,
            start: Int,
            value: String,
            valueNumber: Int
        ): Boolean {

            val checkIfFits = maxValueListSize > -1

            // Example: color "red,blue" with limit 1. The part at index 1 starts at 5, and the end
            // is the full length plus one for the quote, which is 9, so the range covers blue.
            if (checkIfFits && (valueNumber > maxValueListSize - 1)) {
                // The message receives the limit and an "s" suffix when the limit is above one.
                holder.registerProblem(
                    element,
                    TextRange(start, value.length + 1),
                    StardustBundle.message("format.inspection.values.too.much", maxValueListSize, if (maxValueListSize > 1) "s" else ""),
                    createRenameExtraQuickFix(attribute, valueList, maxValueListSize),
                )
                return false
            }

            return true
        }

        /**
         * Flags a part whose opposite in conflictingStyles also occurs in the same value.
         */
        private fun checkConflicts(
            checkConflicts: String,
            valueList: List<String>,
            element: XmlAttributeValue,
            holder: ProblemsHolder,
            range: TextRange
        ) {
            // Conflicts are looked up on the trimmed parts, so spaces around a comma do not
            // matter. Each side of a pair is reported on its own range,
            // because the map lists both directions.
            if (conflictingStyles.containsKey(checkConflicts) && valueList.map { it.trim() }.contains(conflictingStyles[checkConflicts])) {
                val message = StardustBundle.message("format.inspection.value.conflict", checkConflicts, conflictingStyles[checkConflicts])
                val removeTextMessage = StardustBundle.message("format.inspection.value.not.allowed.remove", checkConflicts)
                holder.registerProblem(
                    element,
                    range,
                    message,
                    RemoveItemFromList(removeTextMessage, checkConflicts, true)
                )
            }
        }



        /**
         * Reports at most one problem per part, trying in this order: empty style part, full hex
         * color, wrong letter case, hex color without prefix, unknown value.
         */
        private fun checkIfAllowed(
            checkIfAllowed: String,
            values: Set<String>, holder: ProblemsHolder,
            element: XmlAttributeValue,
            range: TextRange,
            attribute: XmlAttribute,
            fullValue: String
        ) {

            val attributeName = attribute.name

            // An empty trimmed part comes from a leading, trailing or doubled comma, or from
            // whitespace alone. For color, an empty part skips this branch and ends up reported as
            // an unknown value.
            if (checkIfAllowed.isEmpty() && attributeName == "style" && values.isNotEmpty()) {
                holder.registerProblem(
                    element,
                    range,
                    StardustBundle.message("format.inspection.no.value.after.comma", checkIfAllowed, attributeName),
                    RemoveItemFromList(StardustBundle.message("format.inspection.remove.comma"), checkIfAllowed, true)
                )
                return
            }

            // Only the color attribute accepts hex, and a valid hex value returns before any
            // lookup in the allowed set.
            if (attributeName == "color") {
                // Check for correct hex format
                if (HEX_COLOR.matches(checkIfAllowed)) {
                    return
                }
            }

            // Case-insensitive lookup: a hit that differs from the written text means only the
            // letter case is wrong, and the fix replaces the part with the allowed spelling.
            val allowedValue = values.firstOrNull { value -> value.lowercase() == checkIfAllowed.lowercase() }

            if (allowedValue != checkIfAllowed && allowedValue != null) {

                holder.registerProblem(
                    element,
                    range,
                    StardustBundle.message("format.inspection.value.not.allowed", checkIfAllowed, attributeName),
                    createReplaceValueQuickFix(attribute, checkIfAllowed, fullValue, allowedValue),
                )
                return
            }

            // An exact match passes silently here; only text with no match in the set is reported.
            if (!values.contains(checkIfAllowed)) {
                // Example: color "FF0000" fails HEX_COLOR but matches this pattern, and the fix
                // replaces it with "#FF0000".
                if (attributeName == "color" && HEX_COLOR_WITHOUT_HASH_PREFIX.matches(checkIfAllowed)) {
                    holder.registerProblem(
                        element,
                        range,
                        StardustBundle.message("format.inspection.hex.value.without.prefix"),
                        createReplaceValueQuickFix(attribute, checkIfAllowed, fullValue, "#${checkIfAllowed}"),
                    )

                } else {

                    val message = StardustBundle.message("format.inspection.value.not.allowed", checkIfAllowed, attribute.name)
                    val removeTextMessage = StardustBundle.message("format.inspection.value.not.allowed.remove", checkIfAllowed)
                    holder.registerProblem(
                        element,
                        range,
                        message,
                        RemoveItemFromList(removeTextMessage, checkIfAllowed, true)
                    )

                }
            }
        }



        /**
         * Reports every occurrence of a repeated value, not only the later ones. The set collects
         * trimmed parts already seen, and the current part is tested against the result. For
         * "bold,italic, bold" the duplicates are [bold], so both bold parts are reported.
         */
        private fun checkIfDuplicate(
            checkIfDuplicate: String,
            valueList: List<String>,
            holder: ProblemsHolder,
            element: XmlAttributeValue,
            range: TextRange,
            attribute: XmlAttribute
        ) {

            val dupeDetector: MutableSet<String> = HashSet()
            val knownDupes = valueList.map { it.trim() }.filter { item -> !dupeDetector.add(item) }

            if (knownDupes.contains(checkIfDuplicate)) {
                val message = StardustBundle.message("format.inspection.value.duplicate", checkIfDuplicate, attribute.name)
                val removeTextMessage = StardustBundle.message("format.inspection.value.not.allowed.remove", checkIfDuplicate,)
                holder.registerProblem(
                    element,
                    range,
                    message,
                    RemoveItemFromList(removeTextMessage, checkIfDuplicate, false)
                )
            }
        }




        /**
         * Passes the old text, its replacement, the attribute and the whole value to
         * ReplaceValueQuickFix.
         */
        private fun createReplaceValueQuickFix(
            attribute: XmlAttribute,
            value: String,
            fullValue: String,
            newValue: String
        ): LocalQuickFix {
            return ReplaceValueQuickFix(value, newValue, attribute, fullValue)
        }

        /**
         * The fix keeps the first maxValueListSize parts, untrimmed and rejoined with commas, and
         * writes them back as the attribute value, so "red, blue" with limit 1 becomes "red". The
         * list and attribute are the ones captured when the problem was reported.
         */
        private fun createRenameExtraQuickFix(
            attribute: XmlAttribute,
            valueList: List<String>,
            maxValueListSize: Int
        ): LocalQuickFix {
            return object : LocalQuickFix {
                override fun getFamilyName(): String {
                    return StardustBundle.message("format.inspection.values.remove.extra")
                }

                override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
                    val maxSize = valueList.subList(0, maxValueListSize).joinToString(",")
                    attribute.value = valueList.subList(0, maxValueListSize).joinToString(",")
                }
            }
        }


        /**
         * Creates a JComboBox and corresponding label from the given [items] with the selection initially given by [selection] with
         * [changeHandler] handling a selection change.
         */
        private fun labeledComboPanel(
            label: String,
            items: List<String>,
            selection: String,
            changeHandler: Consumer<String?>
        ): JPanel {
            // The label sits above the combo; items are sorted with CaseInsensitiveComparator, and
            // selection becomes the initial choice.
            val panel = JPanel(BorderLayout())
            val combo = ComboBox<String?>()
            combo.setModel(
                CollectionComboBoxModel<String?>(
                    items.sortedWith(CaseInsensitiveComparator()), selection
                )
            )
            panel.add(JLabel(label), BorderLayout.NORTH)
            panel.add(combo, BorderLayout.SOUTH)
            // Only SELECTED events reach the handler, so the DESELECTED event for the previous
            // item is ignored.
            combo.addItemListener { e: ItemEvent ->
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    changeHandler.accept(e.item.toString())
                }
            }
            return panel
        }
    }
}

/*
 * Flags lines in code blocks that run past a configurable width. It checks code-block and sample
 * XML tags and Markdown code fences in the project's own files. The visitor picks out those
 * elements and skips diagram and formula languages. It then splits the block text into lines whose
 * raw lengths are summed into offsets, so each over-long line gets a highlight range relative to
 * its element. Width is measured above a common indent, so nesting does not count against the
 * limit.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.options.OptPane
import com.intellij.codeInspection.options.OptPane.number
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlText
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType
import kotlin.math.min
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownCodeFence
import stardust.util.isOurFile
import stardust.util.StardustBundle

public class CodeBlockWidthInspection : LocalInspectionTool() {

    // Bound by name from the options pane
    private var maxLineLength: Int = 70

    /**
     * Lowercase display names; a code-block lang attribute is lowercased before the lookup, while
     * a fence language is compared as it stands.
     */
    private val ignoreLanguages: Set<String> = setOf(
        CodeBlockLanguageType.MERMAID.displayName.lowercase(),
        CodeBlockLanguageType.D2.displayName.lowercase(),
        CodeBlockLanguageType.PLANTUML.displayName.lowercase(),
        CodeBlockLanguageType.TEX.displayName.lowercase(),
    )

    /**
     * Exposes maxLineLength as a number field accepting 0 through Int.MAX_VALUE; the string key
     * must match the field name for the binding to work.
     */
    override fun getOptionsPane(): OptPane = OptPane.pane(
        number(
            "maxLineLength",
            StardustBundle.message("inspection.code.block.too.wide.setting.label"),
            0,
            Int.MAX_VALUE
        ).description(StardustBundle.message("inspection.code.block.too.wide.setting.description")),
    )

    override fun buildVisitor(
        holder: ProblemsHolder,
        isOnTheFly: Boolean,
        session: LocalInspectionToolSession
    ): PsiElementVisitor {
        val psiFile = session.file
        // Files outside the project's own set get a visitor that reports nothing.
        if (!psiFile.isOurFile()) {
            return PsiElementVisitor.EMPTY_VISITOR
        }
        return object : PsiElementVisitor() {
            override fun visitElement(element: PsiElement) {
                if (element is XmlTag) {
                    if (element.name != "code-block" && element.name != "sample") return
                    // Only code-block tags are language-filtered, since the helper returns false
                    // for any other name; a sample tag always reaches the width check.
                    if (codeBlockTagIsIgnoredLang(element)) return
                    // Only the first text element of the tag's value is measured; a tag without
                    // text is skipped.
                    val codeBlockTextElement = element.value.textElements.firstOrNull() ?: return
                    checkCodeBlockText(codeBlockTextElement)
                }
                if (element is MarkdownCodeFence) {
                    if (codeFenceLangIsIgnoredLang(element)) return
                    checkCodeBlockText(element)
                }
            }

            private fun codeBlockTagIsIgnoredLang(xmlTag: XmlTag): Boolean {
                if (xmlTag.name != "code-block") return false
                val lang = xmlTag.getAttributeValue("lang")?.lowercase()
                return lang in ignoreLanguages
            }

            private fun codeFenceLangIsIgnoredLang(mdFence: MarkdownCodeFence): Boolean {
                val fenceLanguage = mdFence.fenceLanguage ?: mdLangAsAttribute(mdFence) ?: return false
                return ignoreLanguages.contains(fenceLanguage)
            }

            /**
             * Reads the language from a `{lang="..."}` attribute group following the fence.
             */
            private fun mdLangAsAttribute(mdFence: MarkdownCodeFence): String? {
                // Walks two siblings past the fence and expects that element's text to be a
                // brace-wrapped group, so {lang="mermaid"} yields mermaid; without lang=" the
                // substring is empty and the blank result becomes null.
                val functionContentStart = mdFence.nextSibling ?: return null
                val attributes = functionContentStart.nextSibling ?: return null
                val attibutesText = attributes.text ?: return null
                if (!attibutesText.startsWith("{") || !attibutesText.endsWith("}")) return null
                return attibutesText
                    .substringAfter("lang=\"", "")
                    .substringBefore("\"", "")
                    .ifBlank { null }
            }

            private fun checkCodeBlockText(textElement: PsiElement) {
                val text = textElement.text
                // Split after each newline so the line lengths add up to the text offsets
                val lines = text.split(Regex("(?<=\n)"))
                // The first line that is still non-blank once CDATA markers or fence backtick
                // lines are removed; if there is none, nothing is reported.
                val indexOfFirstLine = lines.indexOfFirst { isNotEffectivelyBlank(it, textElement) }
                if (indexOfFirstLine < 0) return
                val firstLine = lines[indexOfFirstLine]
                val firstLineIndent = firstLine.takeWhile { it == ' ' }.length
                // This list still contains the first line, so baseIndent is never above
                // firstLineIndent; for example, indents 4, 2 and 6 give a base of 2.
                val otherLines = lines.drop(indexOfFirstLine).filter { isNotEffectivelyBlank(it, textElement) }
                val otherLinesIndents = otherLines.map { it.takeWhile { it == ' ' }.length }
                val baseIndent = min(firstLineIndent, otherLinesIndents.minOrNull() ?: firstLineIndent)
                var offset = 0
                // Every line, including leading blank or fence lines, advances offset by its raw
                // length, so the ranges stay aligned with the element text.
                lines.forEachIndexed { index, line ->
                    val strippedLine = stripCdata(line)
                    val lineOffset = offset + if (line.contains("<![CDATA[")) "<![CDATA[".length else 0
                    if (index == indexOfFirstLine) {
                        // The first content line is measured above its own indent, and the rest
                        // above the shared base.
                        checkLine(strippedLine.trimEnd(), lineOffset, firstLineIndent, textElement, holder)
                    } else {
                        checkLine(strippedLine.trimEnd(), lineOffset, baseIndent, textElement, holder)
                    }
                    offset += line.length
                }
            }

            private fun lineFits(line: String, indent: Int): Boolean {
                // With the default 70, a 4-space indent and 80 trimmed characters, the excess is
                // 76, so the line fails.
                val excessLength = line.length - indent
                return excessLength <= maxLineLength
            }

            private fun checkLine(line: String, startOffset: Int, indent: Int, element: PsiElement, holder: ProblemsHolder) {
                if (line.isBlank() || lineFits(line, indent)) return
                // The range starts at the first column past the limit; in the example above it
                // covers characters 74 to 80 of the line, the last six.
                holder.registerProblem(
                    element,
                    TextRange(startOffset + indent + maxLineLength, startOffset + line.length),
                    StardustBundle.message("inspection.code.block.too.wide.message"),
                )
            }

            private fun isNotEffectivelyBlank(line: String, textElement: PsiElement): Boolean {
                // XML text may hold CDATA markers and a fence includes its backtick lines, so
                // those are removed before the blank test.
                val string = when (textElement) {
                    is XmlText -> stripCdata(line)
                    is MarkdownCodeFence -> line.replace("```[^\n]*".toRegex(), "")
                    else -> line
                }
                return string.isNotBlank()
            }

            private fun stripCdata(text: String) = text
                .replace("<![CDATA[", "")
                .replace("]]>", "")

        }
    }

}

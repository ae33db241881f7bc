/*
 * Specializes placeholder handling to plain strings, naming each placeholder by its start offset
 * and rendering the included texts into a prompt section that tells the model to keep the keys.
 */
package com.intellij.writerside.llm

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import nebula.core.model.ModelTagElement

class PlaceholderHandlerString(
    psiFile: PsiFile?,
    fileType: FileType,
    adjustedSelectionRange: TextRange?,
    project: Project
) : PlaceholderHandler<String> (psiFile, fileType, adjustedSelectionRange, project) {
    override fun getTextFromTagElement(declaredElementById: ModelTagElement): String {
        return TopicTextCollectorToString(declaredElementById).processAndGetText()
    }

    override fun createPlaceholder(key: TextRange, value: String?): Placeholder<String> {
        // A range starting at offset 40 yields the key [_P_40].
        return Placeholder(key, value, "[_P_${key.startOffset}]")
    }

    override fun createDescriptionForPrompt(isMarkdown: Boolean): String {
        // Only placeholders with target text are listed, so code-block placeholders never appear;
        // their content loses trailing whitespace and leading newlines but keeps leading
        // indentation.
        val includePlaceholders = placeholders
            .filter { it.targetText != null }
            .map { "- ${it.name} is an unchangeable placeholder key for the next substitution text content:\n" +
                    "```\n" +
                    "${(it.targetText as String).trimEnd().trimStart('\n')}\n" +
                    "```\n\n"
            }

        // With nothing to describe, the whole section, header included, is omitted.
        if (includePlaceholders.isEmpty()) {
            return ""
        }

        return includePlaceholders
            .joinToString(
                separator = "",
                prefix = "\n# Placeholders\n\n",
                postfix = "The substitution content must be considered as a part of the end-resultant code and must be treated as if it physically exist within the original file.\n" +
                        "However, always use placeholder keys in generated code instead of their substitution content.\n"
            )
    }

    override fun TextRange.replaceRangeInText(origin: String, replacement: String): String {
        // Both offsets must lie within origin; for example "abcdef" with range 1..3 and
        // replacement "X" gives "aXdef".
        val head = origin.substring(0, startOffset)
        val tail = origin.substring(endOffset, origin.length)
        return head + replacement + tail
    }
}

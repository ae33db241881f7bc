/*
 * Builds the chain of steps that turns a text node's raw string into rendered output, deciding
 * spacing from the node's siblings and ancestors. Each step receives the previous step's string.
 * Under a verbatim ancestor the text is escaped and the chain ends at once, and blank text ends it
 * as an empty string when the next sibling is missing, a text node or a block element. Otherwise
 * whitespace is collapsed, trimmed at sibling and snippet edges, adjusted around punctuation, and
 * escaped last.
 */
package nebula.core.compiler.renderer.whitespace

import nebula.core.compiler.renderer.AbstractRenderer.NON_OPENING_PUNCTUATION_AT_START
import nebula.core.compiler.renderer.AbstractRenderer.OPENING_PUNCTUATION_AT_END
import nebula.core.compiler.renderer.AbstractRenderer.PUNCTUATION_AT_END
import nebula.core.compiler.renderer.AbstractRenderer.PUNCTUATION_AT_START
import nebula.core.compiler.renderer.article.ArticleRenderUtils.escapeHtml
import nebula.core.compiler.renderer.whitespace.WhitespaceProcessor.Companion.go
import nebula.core.compiler.renderer.whitespace.WhitespaceProcessor.Companion.stop
import nebula.core.model.ModelIncludeTagElement
import nebula.core.model.ModelTextElement
import nebula.core.model.hasBlankTextContent
import nebula.util.Utils.LINE_BREAKS

fun createDefaultWhitespaceProcessor(): WhitespaceProcessor {
    return WhitespaceProcessor { elem, input ->
        val containingTag = elem.parent!!
        val ancestry = containingTag.ancestorsAndSelf
        // Line breaks become spaces before the verbatim check, so verbatim text is also escaped
        // without them.
        val next = input.replace(LINE_BREAKS.toRegex(), " ")
        // Inside verbatim content the text is only escaped and no further steps run
        if (ancestry.any { it.isVerbatim }) {
            stop(escapeHtml(next)!!)
        } else {
            go(next)
        }
    }
            .andThen { elem, input ->
                val followingNode = elem.firstNextSibling()
                // Blank text is dropped when nothing follows, or when the next sibling is text or
                // a block element. Before an inline element it continues down the chain, so it can
                // still separate words.
                if (input.isBlank() && (followingNode == null || followingNode is ModelTextElement || followingNode.isBlockElement)) {
                    stop("")
                } else {
                    go(input)
                }
            }
            .andThen { elem, input ->
                go(
                        if (elem.firstPrevSibling()?.hasBlankTextContent() == true) {
                            " $input"
                        } else {
                            input
                        }
                )
            }
            .andThen { _, input ->
                go(input.replace("""\s+""".toRegex(), " "))
            }
            .andThen { elem, input ->
                go(if (elem.firstPrevSibling() == null) {
                    // A first child starts flush with its parent's opening, and a last child, two
                    // steps below, ends flush with its closing.
                    input.trimStart()
                } else input)
            }
            .andThen { elem, input ->
                go(if (elem.isTopLevelIncludeInSnippet() && elem == elem.parent?.children?.firstOrNull()) {
                    input.trimStart()
                } else input)
            }
            .andThen { elem, input ->
                go(if (elem.isTopLevelIncludeInSnippet() && elem == elem.parent?.children?.lastOrNull()) {
                    input.trimEnd()
                } else input)
            }
            .andThen { elem, input ->
                go(if (elem.firstNextSibling() == null) {
                    input.trimEnd()
                } else {
                    input
                })
            }
            // Removes leading whitespace before non-opening punctuation, otherwise adds a space before leading punctuation
            .andThen { elem, text ->
                go(
                        elem.firstPrevSibling()
                                ?.let { previousSibling ->
                                    val removeLineBreakMatcher = NON_OPENING_PUNCTUATION_AT_START.matcher(text)
                                    // Trimming applies only when the pattern's first group matched
                                    // something non-blank.
                                    val removeLineBreakBefore = removeLineBreakMatcher.find() && !removeLineBreakMatcher.group(1).isBlank()
                                    var lineBreakMatcher = PUNCTUATION_AT_START.matcher(text)
                                    // A space is added only when the removal case above did not
                                    // apply, so the text gets at most one of the two changes.
                                    val addSpaceBefore = !removeLineBreakBefore && lineBreakMatcher.find() && !lineBreakMatcher.group(1).isBlank()
                                    (if (addSpaceBefore) {
                                        " "
                                    } else {
                                        ""
                                    }) + (if (removeLineBreakBefore) text.trimStart() else text)
                                }
                                        ?: text)
            }
            .andThen { elem, text ->
                go(elem.firstNextSibling()
                        ?.let { nextSibling ->
                            var removeLineBreakMatcher = OPENING_PUNCTUATION_AT_END.matcher(text)
                            // Mirrors the leading-punctuation step at the end of the text when a
                            // next sibling exists: trailing whitespace is trimmed, or else one
                            // space is appended.
                            val removeLineBreakAfter = removeLineBreakMatcher.find() && !removeLineBreakMatcher.group(1).isBlank()
                            var lineBreakMatcher = PUNCTUATION_AT_END.matcher(text)
                            val addSpaceAfter = !removeLineBreakAfter && lineBreakMatcher.find() && !lineBreakMatcher.group(1).isBlank()
                            (if (removeLineBreakAfter) text.trimEnd() else text) + (if (addSpaceAfter) " " else "")
                        }
                        ?: text)
            }
            .andThen { _, text ->
                go(escapeHtml(text)!!)
            }
}

// True for included text whose parent is a snippet placed directly inside an include tag
private fun ModelTextElement.isTopLevelIncludeInSnippet(): Boolean {
    // Both parent checks use safe calls, so a missing parent or grandparent gives false.
    return isIncluded && parent?.elementName == "snippet" && parent?.parent is ModelIncludeTagElement
}

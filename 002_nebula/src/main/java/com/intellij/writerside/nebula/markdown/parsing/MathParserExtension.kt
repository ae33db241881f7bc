package com.intellij.writerside.nebula.markdown.parsing

import com.intellij.writerside.nebula.markdown.nodes.MathNode
import com.vladsch.flexmark.parser.InlineParser
import com.vladsch.flexmark.parser.InlineParserExtension
import com.vladsch.flexmark.parser.InlineParserExtensionFactory
import com.vladsch.flexmark.parser.LightInlineParser
import com.vladsch.flexmark.util.sequence.BasedSequence

/**
 * This extension parses math expressions.
 *
 * The content between the `$` (inline) or `$$` (block) markers is wrapped
 * into a [MathNode] as is.
 */
internal class MathParserExtension(inlineParser: LightInlineParser?) : InlineParserExtension {
    override fun finalizeDocument(inlineParser: InlineParser) {}
    override fun finalizeBlock(inlineParser: InlineParser) {}

    override fun parse(inlineParser: LightInlineParser): Boolean {
        val input = inlineParser.input
        val isBlock = inlineParser.peek(1) == '$'

        val index = inlineParser.index
        if (index >= input.length) {
            return false
        }

        if (input.isEscapedAt(index)) {
            return false
        }

        val separator = if (isBlock) "\$\$" else "\$"
        val next = input.indexOfNextUnescaped(separator, startFrom = index + separator.length)

        if (next != null) {
            inlineParser.flushTextNode()

            val mathOpen = input.subSequence(index, index + separator.length)
            val mathClosed = input.subSequence(next, next + separator.length)
            val mathText = mathOpen.baseSubSequence(mathOpen.endOffset, mathClosed.startOffset)

            val node = MathNode(
                chars = input.subSequence(index, next + separator.length),
                openingMarker = mathOpen,
                text = mathText,
                closingMarker = mathClosed,
                isInline = !isBlock,
            )

            inlineParser.block.appendChild(node)
            inlineParser.setIndex(next + separator.length)
            return true
        }

        return false
    }

    private fun BasedSequence.isEscapedAt(position: Int) = position > 0 && this[position - 1] == '\\'

    private fun BasedSequence.indexOfNextUnescaped(template: String, startFrom: Int): Int? {
        var start = startFrom
        while (start < this.length) {
            val next = indexOf(template, start)
            when {
                next < 0 -> return null
                !isEscapedAt(next) -> return next
                else -> start = next + 1
            }
        }
        return null
    }

    class InlineFactory : InlineParserExtensionFactory {
        override fun getCharacters(): CharSequence = "$"

        override fun apply(lightInlineParser: LightInlineParser): InlineParserExtension {
            return MathParserExtension(lightInlineParser)
        }

        override fun getAfterDependents(): Set<Class<*>>? = null

        override fun getBeforeDependents(): Set<Class<*>>? = null

        override fun affectsGlobalScope(): Boolean = false
    }
}

/*
 * Parses a block that opens with a `<code-block ...>` line and ends after a `</code-block>` line,
 * and stores the gathered lines as the content of an HtmlBlock node. The nested Factory is what
 * gets registered with flexmark. Its apply returns a private MyBlockFactory, whose tryStart
 * creates a fresh parser whenever isStartOfXmlCodeBlock accepts the current line. The parser then
 * receives lines through tryContinue and addLine, where addLine sets isFinished on the end tag.
 * closeBlock copies the collected lines into the node.
 */
package com.intellij.writerside.nebula.markdown.parsing

import com.vladsch.flexmark.ast.HtmlBlock
import com.vladsch.flexmark.parser.block.AbstractBlockParser
import com.vladsch.flexmark.parser.block.AbstractBlockParserFactory
import com.vladsch.flexmark.parser.block.BlockContinue
import com.vladsch.flexmark.parser.block.BlockParserFactory
import com.vladsch.flexmark.parser.block.BlockStart
import com.vladsch.flexmark.parser.block.CustomBlockParserFactory
import com.vladsch.flexmark.parser.block.MatchedBlockParser
import com.vladsch.flexmark.parser.block.ParserState
import com.vladsch.flexmark.parser.core.HtmlBlockParser
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.BlockContent
import com.vladsch.flexmark.util.data.DataHolder
import com.vladsch.flexmark.util.sequence.BasedSequence

class CodeBlockParser(
    private val block: HtmlBlock
) : AbstractBlockParser() {
    private val content: BlockContent = BlockContent()
    /**
     * Set once a line containing the end tag has been added; only after that can tryContinue end
     * the block.
     */
    private var isFinished: Boolean = false

    override fun getBlock(): Block = block

    /**
     * No other block parser may interrupt this one, so Markdown-looking lines inside the code stay
     * in the block.
     */
    override fun canInterruptBy(blockParserFactory: BlockParserFactory): Boolean = false

    /**
     * Before the end tag, every line continues the block. After it, a blank line or another
     * opening tag ends the block, but any other line is still taken in.
     */
    override fun tryContinue(state: ParserState): BlockContinue? {
        if (isFinished) {
            if (state.isBlankLine) {
                return BlockContinue.none()
            }

            val isOurKind = Factory.isStartOfXmlCodeBlock(state)

            if (isOurKind) {
                return BlockContinue.none()
            }
            return BlockContinue.atIndex(state.index)
        }

        return BlockContinue.atIndex(state.index)
    }

    override fun addLine(state: ParserState, line: BasedSequence) {
        // containsMatchIn finds the end tag anywhere on the line, provided only whitespace follows
        // it. The line is added to the content whether or not the tag is found, so the closing tag
        // line is kept.
        if (Factory.CODE_BLOCK_END.containsMatchIn(line)) {
            isFinished = true
        }
        content.add(line, state.indent)
    }

    override fun closeBlock(state: ParserState) {
        block.setContent(content)
    }

    class Factory : CustomBlockParserFactory {
        override fun getAfterDependents(): Set<Class<*>> = emptySet()

        override fun getBeforeDependents(): Set<Class<*>> = setOf(HtmlBlockParser::class.java)

        override fun affectsGlobalScope(): Boolean = false

        override fun apply(options: DataHolder): BlockParserFactory {
            return MyBlockFactory(options)
        }

        companion object {
            /**
             * matches() must cover the whole line from its first non-space character. `<code-block
             * lang="kotlin">` passes, but a bare `<code-block>` with no attributes and
             * `<code-block lang="x"/>` both fail. Attribute text may not contain `/` or `>`.
             */
            val CODE_BLOCK_START by lazy { "<code-block(\\s[^/>]+)>(\\s*)$".toRegex() }
            val CODE_BLOCK_END by lazy { "</code-block>(\\s*)$".toRegex() }

            fun isStartOfXmlCodeBlock(state: ParserState): Boolean {
                // An indent of four or more columns is native indented code, so it is never taken
                // as an XML code block.
                if (state.isIndentedNativeMarkdownCode()) {
                    return false
                }

                val line = state.line.subSequence(state.nextNonSpaceIndex, state.line.length)

                return (CODE_BLOCK_START.matches(line))
            }

            /**
             * Lets the HTML block wrapper recognise this parser's factory when deciding who may
             * interrupt it.
             */
            fun isCodeBlockParserFactory(factory: BlockParserFactory): Boolean {
                return factory is MyBlockFactory
            }
        }
    }

    private class MyBlockFactory(options: DataHolder) : AbstractBlockParserFactory(options) {
        override fun tryStart(state: ParserState, matchedBlockParser: MatchedBlockParser): BlockStart? {
            return if (Factory.isStartOfXmlCodeBlock(state)) {

                // Each start gets its own new HtmlBlock node. The index stays at the current
                // position rather than being moved past the tag.
                BlockStart.of(CodeBlockParser(HtmlBlock()))
                    .atIndex(state.index)
            } else {
                BlockStart.none()
            }
        }
    }
}

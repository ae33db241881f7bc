/*
 * Replaces flexmark's HTML block factory with one that builds the same HTML blocks but ends them
 * where an XML code block begins. apply wraps the stock factory, and each tryStart asks that
 * factory first. When the result holds exactly one HtmlBlockParser, it returns a new start whose
 * parser forwards every call to that parser except tryContinue and canInterruptBy. Any other
 * result from the stock factory is returned unchanged, or turned into null. The dependency sets
 * order this factory against the stock HTML factory and against the block quote, heading, fenced
 * code and code-block factories.
 */
package com.intellij.writerside.nebula.markdown.parsing

import com.vladsch.flexmark.parser.block.BlockContinue
import com.vladsch.flexmark.parser.block.BlockParser
import com.vladsch.flexmark.parser.block.BlockParserFactory
import com.vladsch.flexmark.parser.block.BlockStart
import com.vladsch.flexmark.parser.block.MatchedBlockParser
import com.vladsch.flexmark.parser.block.ParserState
import com.vladsch.flexmark.parser.core.BlockQuoteParser
import com.vladsch.flexmark.parser.core.FencedCodeBlockParser
import com.vladsch.flexmark.parser.core.HeadingParser
import com.vladsch.flexmark.parser.core.HtmlBlockParser
import com.vladsch.flexmark.parser.internal.BlockStartImpl
import com.vladsch.flexmark.util.data.DataHolder

class HtmlBlockParserFactoryButStopsOnCodeBlocks : HtmlBlockParser.Factory() {
    override fun getBeforeDependents(): Set<Class<*>> {
        return setOf(
            HtmlBlockParser.Factory::class.java,
        )
    }

    override fun getAfterDependents(): Set<Class<*>> {

        return setOf(
            BlockQuoteParser.Factory::class.java,
            HeadingParser.Factory::class.java,
            FencedCodeBlockParser.Factory::class.java,
            CodeBlockParser.Factory::class.java
        )
    }

    override fun apply(options: DataHolder): BlockParserFactory {
        val delegate = super.apply(options)

        return object : BlockParserFactory {
            // `this` here is the anonymous factory. It is kept so the wrapped parser can recognise
            // its own factory in canInterruptBy.
            private val myself = this
            override fun tryStart(state: ParserState, matchedBlockParser: MatchedBlockParser): BlockStart? {
                val anotherParser = delegate.tryStart(state, matchedBlockParser)
                // A null result, or one that is not a BlockStartImpl, gives null, meaning no block
                // starts here. The cast is needed to read the parsers, index and column.
                val delegateStart = anotherParser as? BlockStartImpl ?: return null
                // Anything other than a single HtmlBlockParser is returned as the stock start,
                // without wrapping.
                val htmlBlockParser = delegateStart.blockParsers.takeIf {
                    it.size == 1
                }?.first() as? HtmlBlockParser ?: return delegateStart

                // Wraps the HTML block parser so that an XML code block start ends the HTML block
                val stopOnCodeBlockParser = object : BlockParser by htmlBlockParser {
                    // A line that starts a code block ends the HTML block at once, leaving that
                    // line free for the code-block factory to start on.
                    override fun tryContinue(state: ParserState): BlockContinue? {
                        if (CodeBlockParser.Factory.isStartOfXmlCodeBlock(state)) {
                            return BlockContinue.none()
                        }

                        return htmlBlockParser.tryContinue(state)
                    }

                    // Code-block factories may always interrupt. This wrapping factory and
                    // factories of the stock HTML class never may. Every other factory gets
                    // whatever answer the wrapped parser gives.
                    override fun canInterruptBy(blockParserFactory: BlockParserFactory): Boolean {
                        if (CodeBlockParser.Factory.isCodeBlockParserFactory(blockParserFactory)) {
                            return true
                        }

                        if (blockParserFactory == myself) {
                            return false
                        }

                        if (blockParserFactory.javaClass == delegate.javaClass) {
                            return false
                        }

                        return htmlBlockParser.canInterruptBy(blockParserFactory)
                    }
                }


                return copyFrom(BlockStart.of(stopOnCodeBlockParser), delegateStart)
            }
        }
    }

    /**
     * Moves the delegate's new index and column onto the wrapped start. It asks to replace the
     * active block parser only if the delegate's start did.
     */
    private fun copyFrom(thisBlockStart: BlockStart, that: BlockStartImpl): BlockStart {
        return thisBlockStart.atIndex(that.newIndex).atColumn(that.newColumn).takeIf {
            that.isReplaceActiveBlockParser
        }?.replaceActiveBlockParser() ?: thisBlockStart
    }
}

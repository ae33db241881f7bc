/*
 * Block-level Markdown processor built on CommonMark that swaps in its own provider list and emits
 * separate tokens for GFM checkbox list items. The provider list is built once per instance and
 * returned on every request. populateConstraintsTokens handles only constraints that report a
 * checkbox. It splits the prefix into a container-marker node and a CHECK_BOX node, and hands
 * every other case to the CommonMark implementation.
 */
package stardust.markdown.flavour

import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.flavours.commonmark.CommonMarkMarkerProcessor
import org.intellij.markdown.flavours.gfm.GFMConstraints
import org.intellij.markdown.flavours.gfm.GFMTokenTypes
import org.intellij.markdown.flavours.gfm.table.GitHubTableMarkerProvider
import org.intellij.markdown.parser.LookaheadText
import org.intellij.markdown.parser.MarkerProcessor
import org.intellij.markdown.parser.ProductionHolder
import org.intellij.markdown.parser.constraints.MarkdownConstraints
import org.intellij.markdown.parser.constraints.getCharsEaten
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider
import org.intellij.markdown.parser.markerblocks.providers.AtxHeaderProvider
import org.intellij.markdown.parser.markerblocks.providers.LinkReferenceDefinitionProvider
import org.intellij.markdown.parser.sequentialparsers.SequentialParser
import org.intellij.plugins.markdown.lang.parser.blocks.CommentAwareLinkReferenceDefinitionProvider

open class CopyOfGFMCommentAwareMarkerProcessor(productionHolder: ProductionHolder, constraintsBase: MarkdownConstraints):CommonMarkMarkerProcessor(productionHolder, constraintsBase) {
    /**
     * The inherited ATX header and link reference definition providers are removed, then appended
     * after every remaining provider, in the order table, ATX header, comment-aware link reference
     * definition.
     */
    private val markerBlockProviders =
        super.getMarkerBlockProviders()
        .filterNot { it is AtxHeaderProvider }
        .filterNot { it is LinkReferenceDefinitionProvider } +
            listOf(
                GitHubTableMarkerProvider(),
                AtxHeaderProvider(),
                CommentAwareLinkReferenceDefinitionProvider()
            )



    override fun populateConstraintsTokens(pos: LookaheadText.Position, constraints: MarkdownConstraints, productionHolder: ProductionHolder) {
        if (constraints is GFMConstraints && constraints.hasCheckbox()) {

            val line = pos.currentLine
            var offset = pos.offsetInCurrentLine

            // Scans forward from the current position to the first '[', which starts the checkbox.
            while (offset < line.length && line[offset] != '[') {
                offset++
            }

            // A line with no '[' after the position gets the default tokens instead.
            if (offset == line.length) {
                return super.populateConstraintsTokens(pos, constraints, productionHolder)
            }

            check(constraints.types.isNotEmpty())
            // The innermost constraint character picks the marker token: '>' gives a block quote,
            // '.' or ')' an ordered list, and anything else a bullet.
            val type =
                when (constraints.types.last()) {
                    '>' -> MarkdownTokenTypes.BLOCK_QUOTE
                    '.', ')' -> MarkdownTokenTypes.LIST_NUMBER
                    else -> MarkdownTokenTypes.LIST_BULLET
                }
            // Turns the line-relative '[' index into an absolute offset. For example, pos.offset
            // 100 with offsetInCurrentLine 2 and '[' at index 4 gives 98 + 4 = 102.
            val middleOffset = pos.offset - pos.offsetInCurrentLine + offset
            // The checkbox ends where the constraints stop eating characters, capped at the next
            // line or EOF. In the example, 6 eaten characters give 104, so the nodes are 100..102
            // and 102..104.
            val endOffset = minOf(pos.offset - pos.offsetInCurrentLine + constraints.getCharsEaten(pos.currentLine),
                pos.nextLineOrEofOffset)
            productionHolder.addProduction(listOf(
                SequentialParser.Node(pos.offset .. middleOffset, type),
                SequentialParser.Node(middleOffset .. endOffset, GFMTokenTypes.CHECK_BOX)))
        } else {
            super.populateConstraintsTokens(pos, constraints, productionHolder)
        }
    }

    override fun getMarkerBlockProviders(): List<MarkerBlockProvider<MarkerProcessor.StateInfo>> {
        return markerBlockProviders
    }
}

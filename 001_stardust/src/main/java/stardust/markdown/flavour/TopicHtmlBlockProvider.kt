/*
 * Block provider for HTML that lets any line starting with '<' open an HTML block, even when the
 * standard HTML rules reject the tag. It always asks the wrapped HtmlBlockProvider first. The '<'
 * check is used only as a fallback, both for interrupting paragraphs and for creating blocks.
 */
package stardust.markdown.flavour

import org.intellij.markdown.parser.LookaheadText
import org.intellij.markdown.parser.MarkerProcessor.StateInfo
import org.intellij.markdown.parser.ProductionHolder
import org.intellij.markdown.parser.constraints.MarkdownConstraints
import org.intellij.markdown.parser.markerblocks.MarkerBlock
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider.Companion.isStartOfLineWithConstraints
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider.Companion.passSmallIndent
import org.intellij.markdown.parser.markerblocks.impl.HtmlBlockMarkerBlock
import org.intellij.markdown.parser.markerblocks.providers.HtmlBlockProvider

internal class TopicHtmlBlockProvider(
  private val delegate: HtmlBlockProvider = HtmlBlockProvider()
) : MarkerBlockProvider<StateInfo> {

  override fun interruptsParagraph(pos: LookaheadText.Position, constraints: MarkdownConstraints): Boolean =
    // Allow any xml tag to be matched, even if it isn't allowed by HTML spec.
    isStartOfAnyXmlTag(pos, constraints) || delegate.interruptsParagraph(pos, constraints)

  override fun createMarkerBlocks(
    pos: LookaheadText.Position, productionHolder: ProductionHolder, stateInfo: StateInfo
  ): List<MarkerBlock> {
    val defaultBlocks = delegate.createMarkerBlocks(pos, productionHolder, stateInfo)
    // The delegate's blocks always take precedence. A new HtmlBlockMarkerBlock is created only
    // when the delegate returns nothing and the line starts with '<'.
    return if (defaultBlocks.isEmpty() && isStartOfAnyXmlTag(pos, stateInfo.currentConstraints)) {
      listOf(
        HtmlBlockMarkerBlock(
          stateInfo.currentConstraints, productionHolder, null, pos
        )
      )
    } else
      defaultBlocks
  }

  private fun isStartOfAnyXmlTag(
    pos: LookaheadText.Position,
    constraints: MarkdownConstraints,
  ): Boolean {
    // Returns false unless the position is at the start of the line's content once the container
    // constraints are taken into account.
    if (!isStartOfLineWithConstraints(pos, constraints)) return false

    val text = pos.currentLineFromPosition
    val offset = passSmallIndent(text)
    // The length check covers a line that is empty or only indentation, so the index is never out
    // of range.
    return offset < text.length && text[offset] == '<'
  }
}

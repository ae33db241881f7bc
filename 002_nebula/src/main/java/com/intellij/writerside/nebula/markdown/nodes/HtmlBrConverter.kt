/*
 * Rewrites each inline HTML node containing br tags into a run of sibling nodes: text between tags
 * stays inline HTML, and each tag becomes a hard line break built from the tag's own characters.
 * The factory registers only HtmlInline nodes and always returns the same instance.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.vladsch.flexmark.ast.HardLineBreak
import com.vladsch.flexmark.ast.HtmlInline
import com.vladsch.flexmark.parser.block.NodePostProcessor
import com.vladsch.flexmark.parser.block.NodePostProcessorFactory
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.NodeTracker
import com.vladsch.flexmark.util.sequence.BasedSequence

object HtmlBrConverter : NodePostProcessor() {
  override fun process(state: NodeTracker, node: Node) {
    // The cast relies on the factory registering only HtmlInline nodes.
    val html = node as HtmlInline

    val htmlString = html.chars.toString()
    var chars: BasedSequence = html.chars
    var offset = 0

    val replacement = mutableListOf<Node>()

    for (match in BR_PATTERN.findAll(htmlString)) {
      // Match offsets are relative to the whole string, which is searched once, so they are
      // shifted by the length already dropped from the remaining sequence.
      val preBrString = chars.subSequence(0, match.range.first - offset)
      // Blank pieces, such as the text between two adjacent tags, are dropped.
      if (preBrString.isNotBlank()) {
        replacement.add(HtmlInline(preBrString))
      }

      replacement.add(HardLineBreak(chars.subSequence(match.range.first - offset, match.range.last + 1 - offset)))
      chars = chars.subSequence(match.range.last + 1 - offset)
      offset = match.range.last + 1
    }

    // With no match, the node stays untouched.
    if (replacement.isNotEmpty()) {
      val postBrString = chars
      if (postBrString.isNotBlank()) {
        replacement.add(HtmlInline(postBrString))
      }

      // Inserting each piece before the original node keeps the pieces in source order.
      for (r in replacement) {
        node.insertBefore(r)
        state.nodeAdded(r)
      }

      node.unlink()
      state.nodeRemoved(node)
    }
  }

  object Factory : NodePostProcessorFactory(false) {
    init {
      addNodes(HtmlInline::class.java);
    }

    override fun apply(document: Document) = HtmlBrConverter
  }

  /**
   * Matches `<br>`, `</br>` and `< br >`, but not `<br/>`, because a slash is allowed only before
   * br.
   */
  private val BR_PATTERN = "<\\s*/?\\s*br\\s*>".toRegex()
}

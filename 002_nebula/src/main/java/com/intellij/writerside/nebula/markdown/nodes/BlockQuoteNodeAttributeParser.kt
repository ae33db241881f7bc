package com.intellij.writerside.nebula.markdown.nodes

import com.vladsch.flexmark.ast.BlockQuote
import com.vladsch.flexmark.ext.attributes.AttributesExtension
import com.vladsch.flexmark.ext.attributes.AttributesNode
import com.vladsch.flexmark.ext.attributes.internal.NodeAttributeRepository
import com.vladsch.flexmark.parser.block.NodePostProcessor
import com.vladsch.flexmark.parser.block.NodePostProcessorFactory
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.NodeTracker

/**
 * Moves an attributes node found at the end of a `BlockQuote`'s last child onto the `BlockQuote` itself,
 * so it is treated the same way as node inline attributes.
 */
class BlockQuoteNodeAttributeParser(document: Document) : NodePostProcessor() {

  private val nodeAttributeRepository: NodeAttributeRepository = AttributesExtension.NODE_ATTRIBUTES[document]

  class Factory : NodePostProcessorFactory(false) {

    init {
      addNodeWithExclusions(BlockQuote::class.java)
    }

    override fun apply(document: Document): NodePostProcessor = BlockQuoteNodeAttributeParser(document)
  }

  /**
   * Only runs on BlockQuote nodes, as registered by the factory.
   */
  override fun process(state: NodeTracker, node: Node) {
    val lastParagraph = node.lastChild ?: return
    // Only an attributes node that is the very last child of the last child is moved; attributes
    // elsewhere stay where they are.
    val attributes = lastParagraph.lastChild as? AttributesNode ?: return

    // Unlinking before storing keeps the attributes from also being rendered as part of the
    // paragraph text.
    attributes.unlink()
    nodeAttributeRepository.put(node, attributes)
  }
}

/*
 * Post-processes each non-inline MathNode whose parent is a paragraph, splitting that paragraph so
 * the math becomes a sibling block. Nodes before the math go into a new paragraph placed before
 * it, and nodes after it go into one placed after it. The old paragraph is then unlinked, and
 * NodeTracker is told of each paragraph added and of the removal. The Factory registers the
 * processor for MathNode.
 */
package com.intellij.writerside.nebula.markdown.parsing

import com.intellij.writerside.nebula.markdown.nodes.MathNode
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.parser.block.NodePostProcessor
import com.vladsch.flexmark.parser.block.NodePostProcessorFactory
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.NodeTracker

class MathBlockParagraphSplitter : NodePostProcessor() {

    override fun process(state: NodeTracker, node: Node) {
        val oldParagraph = node.parent

        if (node is MathNode && !node.isInline && oldParagraph is Paragraph) {
            
            let {
                // The children are copied into a list first, so unlinking them below does not
                // change the index or the sublists.
                val siblings = oldParagraph.children.toList()

                val myIndex = siblings.indexOf(node)
                val leftSiblings = siblings.subList(0, myIndex)
                val rightSiblings = siblings.subList(myIndex + 1, siblings.size)

                // Every child is detached before being appended to a new paragraph or reinserted.
                siblings.forEach { it.unlink() }

                replaceParagraph(oldParagraph, leftSiblings)?.let { state.nodeAdded(it) }
                // Each insert goes just before the old paragraph, so the order comes out as left
                // paragraph, math, right paragraph.
                oldParagraph.insertBefore(node)
                replaceParagraph(oldParagraph, rightSiblings)?.let { state.nodeAdded(it) }

                oldParagraph.unlink()
                state.nodeRemoved(oldParagraph)
            }
        }
    }

    private fun replaceParagraph(
        oldParagraph: Node,
        children: List<Node>
    ): Paragraph? {
        // An empty side, when the math is the first or last child, yields no paragraph and null.
        if (children.isNotEmpty()) {
            // Offsets are relative to the old paragraph's text. If it starts at 100 and the
            // children span 100 to 112, the new paragraph takes chars 0 to 12.
            val start = children.first().startOffset - oldParagraph.startOffset
            val end = children.last().endOffset - oldParagraph.startOffset

            val newPara = Paragraph(oldParagraph.chars.subSequence(start, end))
            for (ch in children) {
                newPara.appendChild(ch)
            }
            oldParagraph.insertBefore(newPara)
            return newPara
        }

        return null
    }


    class Factory : NodePostProcessorFactory(false) {
        init {
            addNodeWithExclusions(MathNode::class.java)
        }

        override fun apply(document: Document): NodePostProcessor {
            return MathBlockParagraphSplitter()
        }
    }
}

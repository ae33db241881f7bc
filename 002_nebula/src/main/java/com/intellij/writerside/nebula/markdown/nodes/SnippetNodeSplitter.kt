/*
 * Post-processes the parsed tree by finding a snippet opening tag, standing alone or as a
 * paragraph's only child, and wrapping it with every following sibling through the first matching
 * closing tag into a SnippetNode. The factory registers HtmlInline and Paragraph nodes, excluding
 * those inside a SnippetNode. process scans siblings forward and hands the run to
 * wrapNodesIntoNewNode, which reports the changes to the NodeTracker.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.intellij.writerside.nebula.markdown.isSeparateTagClosing
import com.intellij.writerside.nebula.markdown.isSeparateTagOpening
import com.vladsch.flexmark.ast.HtmlInline
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.parser.block.NodePostProcessor
import com.vladsch.flexmark.parser.block.NodePostProcessorFactory
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.NodeTracker

class SnippetNodeSplitter : NodePostProcessor() {

    class Factory : NodePostProcessorFactory(false) {

        init {
            // The exclusion skips nodes that already sit inside a SnippetNode, so wrapped content
            // is not wrapped again.
            addNodeWithExclusions(HtmlInline::class.java, SnippetNode::class.java)
            addNodeWithExclusions(Paragraph::class.java, SnippetNode::class.java)
        }

        override fun apply(document: Document): NodePostProcessor {
            return SnippetNodeSplitter()
        }

    }

    override fun process(state: NodeTracker, node: Node) {
        if (!isSnippetOpening(node)) return
        // Without a closing tag among later siblings the opening is left as is; nesting is not
        // counted, so the first closing tag ends the snippet.
        val closingTag = node.firstSiblingWithCondition { isSnippetClosing(it) } ?: return
        wrapNodesIntoNewNode(state, node, node.siblingsUpTo(closingTag)) { SnippetNode(it) }
    }

    companion object {

        /**
         * A Paragraph counts only when its single child is an opening tag; a paragraph holding the
         * tag plus text is rejected.
         */
        private fun isSnippetOpening(node: Node?): Boolean = when (node) {
            is HtmlInline -> node.isSeparateTagOpening("snippet")
            is Paragraph -> node.firstChild?.takeIf { it == node.lastChild }?.let { isSnippetOpening(it) } ?: false
            else -> false
        }

        /**
         * Uses the same rules as isSnippetOpening, applied to the closing tag.
         */
        internal fun isSnippetClosing(node: Node?): Boolean = when (node) {
            is HtmlInline -> node.isSeparateTagClosing("snippet")
            is Paragraph -> node.firstChild?.takeIf { it == node.lastChild }?.let { isSnippetClosing(it) } ?: false
            else -> false
        }

        /**
         * Starts at next, so the node itself is never checked; returns null once the sibling list
         * runs out.
         */
        private fun Node.firstSiblingWithCondition(check: (Node) -> Boolean): Node? {
            var n: Node? = next
            while (n != null && !check(n)) {
                n = n.next
            }
            return n
        }

        // Following siblings up to and including lastIncluded.
        private fun Node.siblingsUpTo(lastIncluded: Node): List<Node> {
            val result = ArrayList<Node>()
            var current: Node? = next
            while (current != null) {
                result.add(current)
                if (current == lastIncluded) break
                current = current.next
            }
            // Fails only when assertions are enabled; otherwise a missing lastIncluded yields all
            // following siblings.
            assert(current == lastIncluded) { "could not find sibling $lastIncluded, all siblings: ${parent?.children}" }
            return result
        }
    }
}

/*
 * Defines a block node that groups a snippet's opening tag, content and closing tag, which
 * SnippetNodeSplitter builds by wrapping siblings. openingTag and closingTag find the first
 * HtmlInline in the first and last child, and rendering emits only the children.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.vladsch.flexmark.ast.HtmlInline
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.sequence.BasedSequence

class SnippetNode(totalSequence: BasedSequence) : Block(totalSequence) {

    /**
     * Exposes no segments of its own; all text lives in the wrapped children.
     */
    override fun getSegments() = EMPTY_SEGMENTS

    /**
     * Computed once on first access, so it reflects the children at that moment; null if there is
     * no child or it holds no HtmlInline.
     */
    val openingTag by lazy { firstChild.findFirstChildOrSelf<HtmlInline>() }
    val closingTag by lazy { lastChild.findFirstChildOrSelf<HtmlInline>() }

    internal fun renderToHtml(context: NodeRendererContext, html: HtmlWriter) {
        // No wrapper markup is written; only the children are rendered.
        context.renderChildren(this)
    }

    companion object {

        // Returns the node itself if it matches, otherwise the first matching descendant.
        private inline fun <reified T> Node?.findFirstChildOrSelf(condition: (T) -> Boolean = { true }): T? {
            if (this == null) return null
            if (this is T && condition(this)) return this
            return descendants.filterIsInstance<T>().firstOrNull(condition)
        }
    }

}

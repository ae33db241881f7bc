/*
 * Helpers for flexmark HTML rendering: debug-level error reporting, wrapping inner output in a pre
 * block, and looking up attribute nodes attached to a node. The lookups chain, since
 * nodeAttributeValue calls nodeAttribute, which scans nodeAttributes.
 */
package com.intellij.writerside.nebula.markdown

import com.intellij.openapi.diagnostic.Logger
import com.vladsch.flexmark.ext.attributes.AttributeNode
import com.vladsch.flexmark.ext.attributes.internal.NodeAttributeRepository
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.sequence.BasedSequence

internal fun NodeRendererContext.reportError(text: String) {
    // The problem is only logged at debug level, never thrown, so rendering carries on.
    Logger.getInstance(JetMarkdownExt::class.java).debug(IllegalStateException(text))
}

internal fun HtmlWriter.preformatted(
    context: NodeRendererContext,
    charsBefore: BasedSequence,
    inner: HtmlWriter.() -> Unit,
) {
    // Starts a new line and attaches charsBefore's source position before opening pre, so
    // everything inner writes lands inside the block.
    line().srcPosWithTrailingEOL(charsBefore).openPre()
    inner()
    closePre()
    // Emits the trailing line only when the htmlBlockCloseTagEol option is set.
    lineIf(context.htmlOptions.htmlBlockCloseTagEol)
}

/**
 * Returns the first attribute whose name matches exactly, ignoring later duplicates, or null when
 * none matches.
 */
internal fun NodeAttributeRepository.nodeAttribute(node: Node, name: String): AttributeNode? =
    nodeAttributes(node).firstOrNull { it.name.toString() == name }

internal fun NodeAttributeRepository.nodeAttributeValue(node: Node, name: String): String? =
    nodeAttribute(node, name)?.value?.toString()

/**
 * Yields an empty sequence when the repository has no entry for the node; otherwise flattens the
 * AttributeNode children of every entry stored for it.
 */
internal fun NodeAttributeRepository.nodeAttributes(node: Node): Sequence<AttributeNode> =
    get(node)?.asSequence()?.flatMap { it.children.filterIsInstance<AttributeNode>() }
        ?: emptySequence()

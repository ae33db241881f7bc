/*
 * Replaces a run of consecutive sibling nodes with a new block node that holds them as children at
 * the run's old place in the parent.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.NodeTracker
import com.vladsch.flexmark.util.sequence.BasedSequence

/**
 * The new node spans from firstNode's start to the last tail node's end, or only firstNode's range
 * when tailNodes is empty.
 */
fun <T : Block> wrapNodesIntoNewNode(
        nodeTracker: NodeTracker?,
        firstNode: Node,
        tailNodes: List<Node>,
        factory: (BasedSequence) -> T
): T {

    tailNodes.assertChainOfSiblings(firstNode)

    val parent = requireNotNull(firstNode.parent) { "parent expected: $firstNode" }

    val seq = parent.baseSubSequence(
            firstNode.startOffset,
            (tailNodes.lastOrNull() ?: firstNode).endOffset
    )

    val result = factory(seq)

    val insertOperation: () -> Unit
    // The anchor is chosen before unlinking: after the previous sibling, else before the node
    // after the run, else as the parent's first child; each lands the new node where the run was.
    firstNode.previous.let {
        insertOperation = if (it != null) { { it.insertAfter(result) } }
        else tailNodes.lastOrNull()?.next?.let { n -> { n.insertBefore(result) } } ?: { parent.prependChild(result) }
    }

    (sequenceOf(firstNode) + tailNodes).forEach {
        // Each node is reported as removed, so its re-addition under result is reported through
        // nodeAddedWithChildren.
        it.unlink()
        nodeTracker?.nodeRemoved(it)
        result.appendChild(it)
    }

    insertOperation()

    nodeTracker?.nodeAddedWithChildren(result)
    return result
}

// Each node must directly follow the previous one, starting after start.
private fun List<Node>.assertChainOfSiblings(start: Node) {
    // Carries the previous node forward; for start A and list [B, C] it checks A.next == B, then
    // B.next == C, only with assertions enabled.
    fold(start as Node?) { prev, cur ->
        assert(prev == null || prev.next == cur)
        cur
    }
}

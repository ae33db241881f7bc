/*
 * Walks the nodes breadth-first on a new background thread, which forces each node's children to
 * load. It sends progress to the listener on the Swing event thread at most every 50 ms.
 */
@file:JvmName("PathNodeKt")

package com.intellij.writerside.ui.checkboxTree

import javax.swing.SwingUtilities

fun List<PathNode>.walkBfsParallel(listener: ProgressListener): Thread {
    val t = Thread {
        val remainingNodes = ArrayDeque(this)
        val childEstimate = 5
        // Each unvisited node is assumed to have five children: two roots give an estimate of 12,
        // and visiting a node with three children adds -5 + 18.
        var expectNodes = size * (childEstimate + 1)
        var seenNodes = 0
        var lastTimeReported = 0L
        while (remainingNodes.isNotEmpty()) {
            // Interrupting the returned thread ends the walk without calling allDone.
            if (Thread.interrupted()) return@Thread
            val node = remainingNodes.removeFirst()
            node.getChildren().let {
                remainingNodes += it
                expectNodes += - childEstimate + it.size * (1 + childEstimate)
            }
            seenNodes++
            val now = System.currentTimeMillis()
            if (now > lastTimeReported + 50) { // update UI every 50 ms
                lastTimeReported = now
                SwingUtilities.invokeLater {
                    listener.partDone(seenNodes, expectNodes, node.value.toString())
                }
            }
        }
        SwingUtilities.invokeLater { listener.allDone() }
    }
    t.start()
    return t
}

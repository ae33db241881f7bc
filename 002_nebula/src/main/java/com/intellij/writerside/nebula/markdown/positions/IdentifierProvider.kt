package com.intellij.writerside.nebula.markdown.positions

/**
 * Marks custom nodes that provide symbol identifier entries.
 */
interface IdentifierProvider {

    /**
     * Identifier tied to the underlying node, or null if the node provides none.
     */
    val identifier: IdentifierRepository.Identifier?
}

/*
 * Block that groups definition terms and items as its children. The terms and items properties
 * re-filter the current children by type on each read, and the node reports no segments of its
 * own.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.vladsch.flexmark.ext.definition.DefinitionItem
import com.vladsch.flexmark.ext.definition.DefinitionTerm
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.sequence.BasedSequence

class DefinitionDefNode(totalSequence: BasedSequence) : Block(totalSequence) {
  override fun getSegments(): Array<BasedSequence> = EMPTY_SEGMENTS

  val terms: List<DefinitionTerm>
    get() = children.filterIsInstance<DefinitionTerm>()

  val items: List<DefinitionItem>
    get() = children.filterIsInstance<DefinitionItem>()
}

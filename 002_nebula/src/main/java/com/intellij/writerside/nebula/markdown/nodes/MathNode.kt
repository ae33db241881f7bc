/*
 * Holds a math span split into opening marker, text and closing marker, which are reported in that
 * order as its segments, with a flag for inline form.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.sequence.BasedSequence

internal class MathNode(
  chars: BasedSequence,
  var openingMarker: BasedSequence,
  var text: BasedSequence,
  var closingMarker: BasedSequence,
  var isInline: Boolean,
) : Node(chars) {
  override fun getSegments(): Array<BasedSequence> = arrayOf(openingMarker, text, closingMarker)
}

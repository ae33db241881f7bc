package com.intellij.writerside.nebula.markdown.positions

import com.intellij.openapi.util.TextRange
import com.vladsch.flexmark.ext.attributes.AttributeNode
import com.vladsch.flexmark.ext.attributes.AttributesNode
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.DataKey
import nebula.util.toTextRange

/**
 * Collects html5 attribute definitions (`<node>{ attr1="value1" attr2="value2" }</node>`)
 * and makes them accessible.
 */
class MarkdownNodeAttributesRepository {

  /**
   * Publicly available data object for an individual html5 attribute of a markdown node. Has the attribute name, its
   * text range, the value and its range, and contains references to the actual attribute node used internally.
   * It also has a reference to the markdown node the html5 attribute belongs to.
   */
  data class AttributeData(
    val name: String,
    val nameRange: TextRange,
    val value: String,
    val valueRange: TextRange,
    val attributeNode: Node,
    val attributeNodeRange: TextRange,
    val referenceNode: Node,
  )

  /**
   * Map with html5 attributes for the given nodes range.
   */
  private val attributesByNodeRange: MutableMap<TextRange, MutableSet<AttributeData>> = mutableMapOf()

  /**
   * For a markdown node get the following html5 attributes node in the markdown document tree
   * and get their names, values as well as their ranges in the source code.
   */
  fun addAttributesForNode(node: Node) {
    /**
     * Nodes without a source range cannot be keyed, so they are skipped and nothing is stored for
     * them.
     */
    val nodeRange = node.sourceRange?.toTextRange() ?: return
    /**
     * Only an attributes block directly following the node as its next sibling belongs to it; any
     * other sibling means the node has no attributes.
     */
    val attributesNode = node.next as? AttributesNode ?: return

    /**
     * A node range seen before keeps its earlier entries, and new ones are merged in; identical
     * AttributeData values collapse because the set uses data-class equality.
     */
    val attributes = attributesByNodeRange[nodeRange] ?: mutableSetOf()
    for (child in attributesNode.children) {
      // Children other than AttributeNode, such as whitespace or text between attributes, carry no
      // name and value and are ignored.
      if (child !is AttributeNode) continue

      attributes.add(
        AttributeData(
          name = child.name.toString(),
          nameRange = child.name.sourceRange.toTextRange(),
          value = child.value.toString(),
          valueRange = child.value.sourceRange.toTextRange(),
          attributeNode = child,
          attributeNodeRange = child.sourceRange.toTextRange(),
          referenceNode = node,
        ),
      )
    }

    /**
     * Written back even when empty, so a node followed by an empty attributes block still gets an
     * entry with no attributes.
     */
    attributesByNodeRange[nodeRange] = attributes
  }

  /**
   * Find html5 attributes from a markdown node for a given offset in the document file.
   * That is, look up the first node range with html5 attributes that contains the given offset,
   * and return its attributes.
   */
  fun findAttributesByNodeOffset(offset: Int): Set<AttributeData> =
    attributesByNodeRange.entries.firstOrNull { (range, _) -> range.containsOffset(offset) }?.value
    ?: emptySet()

  /**
   * DataKey builds a fresh repository on first access for each data holder, so every parsed
   * document collects attributes separately.
   */
  companion object {

    /**
     * Name of the data key under which the repository is stored.
     */
    private val KEY_STRING = MarkdownNodeAttributesRepository::class.java.simpleName + ":KEY"

    /**
     * The data key holding the attributes repository, created on first access.
     */
    val KEY: DataKey<MarkdownNodeAttributesRepository> = DataKey(KEY_STRING) { MarkdownNodeAttributesRepository() }
  }
}

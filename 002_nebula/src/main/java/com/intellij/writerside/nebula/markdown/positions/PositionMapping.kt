/*
 * Maps Markdown AST nodes to short string ids and back, and records the line spans of HTML blocks
 * that are handled as opaque. register gives each node the next base-36 id and also files that id
 * under the node's source range. Later lookups can then go from an id, from a model tag's
 * ATTR_MARKER property, or from a character offset back to nodes. An instance is fetched per data
 * holder through KEY_POSITION_MAPPING, whose default factory creates an empty mapping.
 */
package com.intellij.writerside.nebula.markdown.positions

import com.intellij.openapi.util.TextRange
import com.vladsch.flexmark.ast.HtmlBlock
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.DataKey
import nebula.core.model.ModelTagElement
import nebula.util.toTextRange
import org.jetbrains.annotations.ApiStatus

class PositionMapping {

    data class OpaqueNodeRange(val node: HtmlBlock, val startLine: Int, val endLine: Int) {

        fun relativeIndexOfLine(line: Int): Int {
            // Both ends are inclusive, and the check runs only when JVM assertions are enabled.
            assert(line <= endLine && startLine <= line)
            return line - startLine
        }

        fun height(): Int = relativeIndexOfLine(endLine)
    }

    val isEmpty: Boolean
        get() = myMapping.isEmpty()

    private val myMapping = mutableMapOf<String, Node>()
    private val myRangeToIdMapping = mutableMapOf<TextRange, MutableSet<String>>()
    private val myOpaqueRanges = mutableListOf<OpaqueNodeRange>()

    fun registerOpaqueBlock(node: HtmlBlock, start: Int, endLine: Int) {
        myOpaqueRanges.add(OpaqueNodeRange(node, start, endLine))
    }

    fun findOpaqueNode(line: Int): OpaqueNodeRange? =
        myOpaqueRanges.find { it.startLine <= line && line < it.endLine }

    fun register(node: Node): String {
        // Ids start at "1", and the 36th node gets "10"; they stay distinct because entries are
        // never removed here.
        val idx = (myMapping.size + 1).toString(36)
        myMapping[idx] = node
        val range = node.sourceRange.toTextRange()
        // Several nodes with the same source range share one key, and their ids collect in its
        // set.
        myRangeToIdMapping.computeIfAbsent(range) { mutableSetOf<String>() }.add(idx)
        return idx
    }

    fun find(idx: String): Node? = myMapping[idx]

    fun find(tag: ModelTagElement): Node? = tag.getProperty(ATTR_MARKER)?.let { find(it) }

    /**
     * WARNING! This method returns the indexes of ALL nodes whose source range contains the given offset.
     */
    @ApiStatus.Experimental
    @ApiStatus.Internal
    fun findIndexesByOffset(offset: Int): Set<String> =
        myRangeToIdMapping.filterKeys { it.containsOffset(offset) }
            .values
            .fold(mutableSetOf()) { result, strings ->
                result.addAll(strings)
                result
            }

    @ApiStatus.Experimental
    @ApiStatus.Internal
    fun findIndexesByOffsetAndNodeClass(offset: Int, nodeClass: Class<out Node>): Set<String> {
        // Each id is resolved back to its node; isInstance also accepts subclasses and is false
        // for a missing node.
        return findIndexesByOffset(offset).filter {
            nodeClass.isInstance(find(it))
        }.toSet()
    }

    companion object {
        private val KEY_STRING: String = PositionMapping::class.qualifiedName + ":KEY"
        const val ATTR_MARKER = "Ñ"
        @JvmField
        val KEY_POSITION_MAPPING: DataKey<PositionMapping> = DataKey(KEY_STRING) { PositionMapping() }
    }
}

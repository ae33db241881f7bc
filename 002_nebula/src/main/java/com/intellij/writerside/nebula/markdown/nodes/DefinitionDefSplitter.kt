package com.intellij.writerside.nebula.markdown.nodes

import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.ext.attributes.AttributesExtension
import com.vladsch.flexmark.ext.attributes.AttributesNode
import com.vladsch.flexmark.ext.attributes.internal.AttributesNodePostProcessor
import com.vladsch.flexmark.ext.attributes.internal.NodeAttributeRepository
import com.vladsch.flexmark.ext.definition.DefinitionItem
import com.vladsch.flexmark.ext.definition.DefinitionList
import com.vladsch.flexmark.ext.definition.DefinitionTerm
import com.vladsch.flexmark.parser.block.NodePostProcessor
import com.vladsch.flexmark.parser.block.NodePostProcessorFactory
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.NodeTracker

/**
 * Splits a definition list into groups of terms followed by their definition items and wraps
 * each group into a [DefinitionDefNode]:
 * - A term that follows a definition item starts a new group
 * - Consecutive terms inside a group are combined into one term
 */
internal class DefinitionDefSplitter(document: Document) : NodePostProcessor() {
  /** See [AttributesNodePostProcessor], we must clean the repo of unnecessary `AttributesNode`s */
  private val nodeAttributeRepository: NodeAttributeRepository = AttributesExtension.NODE_ATTRIBUTES.get(document)

  override fun process(state: NodeTracker, node: Node) {
    if (node is DefinitionList) {
      processDefinitionList(state, node)
    }
  }

  private fun processDefinitionList(state: NodeTracker, defList: DefinitionList) {
    val newNodes = mutableListOf<DefinitionDefNode>()

    for (split in split(defList)) {
      val nodes = split.nodes
      assert(nodes.isNotEmpty())

      // The first node of each group becomes the wrapper's anchor and the rest move inside it, so
      // every group keeps its position in the list.
      wrapNodesIntoNewNode(state, nodes.first(), nodes.subList(1, nodes.size)) {
        DefinitionDefNode(it).also { node -> newNodes.add(node) }
      }
    }

    // Before dealing with attributes, we must combine terms
    for (def in newNodes) {
      combineTerms(def, state)
    }

    // Pull attributes from terms
    for ((idx, def) in newNodes.withIndex()) {
      pullAttributesFromTerms(def, idx == 0, state)
    }
  }

  private fun pullAttributesFromTerms(def: DefinitionDefNode, firstDefInList: Boolean, state: NodeTracker) {
    val defList = def.parent!! // Definition list where the current DefinitionDefNode lives
    val terms = def.children.filterIsInstance<DefinitionTerm>()
    for (term in terms) {
      var seenOnlyAttributes = true
      for (paragraph in term.children) {
        if (paragraph !is Paragraph) {
          seenOnlyAttributes = false
          continue
        }
        for (attributes in paragraph.children) {
          if (attributes !is AttributesNode) {
            seenOnlyAttributes = false
            continue
          }

          // True only while nothing but attributes has been seen in the first term, so attributes
          // placed after any text stay with the term.
          val attributesAboveFirstTerm = seenOnlyAttributes && term == terms.firstOrNull()
          attributes.unlink()
          state.nodeRemovedWithChildren(attributes)
          // Only the very first group may hand attributes to the list itself; the same position in
          // later groups decorates that group.
          if (attributesAboveFirstTerm && firstDefInList) {
            // The AttributesNode is specified above the first term in the whole def list, and aimed to
            // decorate the list itself
            def.insertBefore(attributes)
          }
          else {
            term.insertAfter(attributes)
          }
          state.nodeAddedWithChildren(attributes)

          // Attributes must be added to the new node in the repository
          removeRepoAttributes(defList, attributes)
          removeRepoAttributes(term, attributes)
          if (attributesAboveFirstTerm && firstDefInList) {
            addRepoAttributes(defList, attributes)
          }
          else {
            addRepoAttributes(def, attributes)
          }
        }
      }
    }

    // Cleanup empty paragraphs
    val paragraphs = mutableListOf<Paragraph>()
    for (term in terms) {
      paragraphs.addAll(term.children.filterIsInstance<Paragraph>())
    }

    // Paragraphs are collected first because removing them while iterating term children would
    // break the sibling walk.
    for (paragraph in paragraphs) {
      if (!paragraph.hasChildren()) {
        // If a paragraph with attributes was the only thing in the term, it became empty paragraph now.
        // Therefore, we can safely remove the EOL following it—if it exists—as it looks odd inside an empty term.
        val mayBeLineBreak = paragraph.next as? SoftLineBreak
        mayBeLineBreak?.let { eol ->
          eol.unlink()
          state.nodeRemoved(eol)
        }

        paragraph.unlink()
        state.nodeRemoved(paragraph)
      }
    }

    // Moving and removing children changes the covered text, so the wrapper's span is recomputed
    // from its new content.
    def.setCharsFromContent()
  }

  private fun removeRepoAttributes(node: Node, attributes: AttributesNode) {
    nodeAttributeRepository[node]?.remove(attributes)
  }

  private fun addRepoAttributes(node: Node, attributes: AttributesNode) {
    nodeAttributeRepository.put(node, attributes)
  }

  private fun combineTerms(thisTerms: DefinitionDefNode, state: NodeTracker) {
    val firstTerm = thisTerms.children.filterIsInstance<DefinitionTerm>().firstOrNull() ?: return
    val followers = mutableListOf<DefinitionTerm>()
    run {
      var cur = firstTerm
      // Walks only the unbroken run of terms right after the first one; a term after an item is
      // already in another group, so it never gets here.
      while (cur.next is DefinitionTerm) {
        val next = cur.next as DefinitionTerm
        followers.add(next)
        cur = next
      }
    }

    if (followers.isEmpty()) {
      return
    }

    var prevParagraphHasContents = firstTerm.hasSomethingButAttributes()
    for (follower in followers) {
      val followerHasContents = follower.hasSomethingButAttributes()
      // A line break goes between two terms only when both carry text, so an attribute-only term
      // adds no empty line.
      if (prevParagraphHasContents && followerHasContents) {
        val br = SoftLineBreak()
        firstTerm.appendChild(br)
        state.nodeAdded(br)
      }

      // Unlinking first and then re-parenting the children keeps the tracker balanced: removal of
      // the whole subtree, then each child re-added under the first term.
      follower.unlink()
      state.nodeRemovedWithChildren(follower)
      for (child in follower.children) {
        firstTerm.appendChild(child)
        state.nodeAddedWithChildren(child)
      }

      prevParagraphHasContents = followerHasContents
    }

    firstTerm.setCharsFromContent()
  }

  private fun DefinitionTerm.hasSomethingButAttributes(): Boolean = !hasOnlyAttributes()

  private fun DefinitionTerm.hasOnlyAttributes(): Boolean {
    return children.all { node ->
      node is Paragraph && node.children.all { it is AttributesNode }
    }
  }

  private data class DefinitionSplit(val nodes: List<Node>)

  /**
   * Example: T1 T2 I1 T3 I2 I3 gives groups [T1 T2 I1] and [T3 I2 I3]; other node kinds stay in
   * the current group.
   */
  private fun split(defList: DefinitionList): List<DefinitionSplit> {
    val result = mutableListOf<DefinitionSplit>()
    var lastItem: Node? = null
    val nodes = mutableListOf<Node>()
    for (node in defList.children) {
      when (node) {
        is DefinitionTerm -> {
          // A term following a definition item starts a new group
          if (lastItem != null) {
            result.add(DefinitionSplit(nodes.toList()))
            lastItem = null
            nodes.clear()
          }
        }
        is DefinitionItem -> lastItem = node
        else -> {}
      }
      nodes.add(node)
    }

    /**
     * An empty list yields no groups; a list with only terms yields one group.
     */
    if (nodes.isNotEmpty()) {
      result.add(DefinitionSplit(nodes.toList()))
    }
    return result
  }

  internal class Factory : NodePostProcessorFactory(false) {
    init {
      addNodeWithExclusions(DefinitionList::class.java)
    }

    /**
     * Runs after the attributes post-processor so attribute nodes and repository entries already
     * exist when they are moved here.
     */
    override fun getAfterDependents(): Set<Class<*>> {
      val set = HashSet<Class<*>>()
      set.add(AttributesNodePostProcessor.Factory::class.java)
      return set
    }

    override fun apply(document: Document) = DefinitionDefSplitter(document)
  }
}

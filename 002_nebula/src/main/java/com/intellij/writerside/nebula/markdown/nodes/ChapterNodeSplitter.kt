/*
 * Turns each parsed Markdown heading into either a title node or a chapter node that takes in the
 * content after it. The factory runs this processor for headings only after the attributes
 * post-processor, so the repository read at construction already holds heading attributes such as
 * "instance". A level-1 heading becomes a childless TitleNode when the document has no title yet,
 * or when no existing title shares its instance value. Any other heading gathers its following
 * siblings into a ChapterNode, stopping at a heading of equal or higher rank, a snippet closing
 * element or a seealso tag.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.intellij.writerside.nebula.markdown.isCompleteTag
import com.intellij.writerside.nebula.markdown.nodeAttribute
import com.intellij.writerside.nebula.markdown.nodes.SnippetNodeSplitter.Companion.isSnippetClosing
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ext.attributes.AttributesExtension
import com.vladsch.flexmark.ext.attributes.internal.AttributesNodePostProcessor
import com.vladsch.flexmark.ext.attributes.internal.NodeAttributeRepository
import com.vladsch.flexmark.parser.block.NodePostProcessor
import com.vladsch.flexmark.parser.block.NodePostProcessorFactory
import com.vladsch.flexmark.util.ast.Document
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.ast.NodeTracker

class ChapterNodeSplitter(document: Document) : NodePostProcessor() {

  private val nodeAttributeRepository: NodeAttributeRepository? = AttributesExtension.NODE_ATTRIBUTES[document]

  override fun process(state: NodeTracker, node: Node) {
    (node as? Heading)?.let { processHeading(state, it) }
  }

  private fun processHeading(state: NodeTracker, heading: Heading) {
    when {
      // Only level-1 headings can become titles. A second level-1 heading without a distinct
      // instance falls through and is wrapped as a chapter.
      heading.level < MINIMUM_CHAPTER_LEVEL && (isFirstTitle(heading) || isFirstInstanceSpecific(heading, nodeAttributeRepository)) -> {
        // section root / title node
        wrapNodesIntoNewNode(state, heading, listOf(), ::TitleNode)
      }

      else -> {
        // chapter node
        val children = mutableListOf<Node>()
        var next = heading.next
        // The add call comes last in the condition, so a sibling is collected only after it passes
        // every stop check. MutableList.add returns true, which keeps the loop running.
        while (
          next.let { it != null && (it !is Heading || canContainChapter(heading, it))
                  && !isSnippetClosing(it) // stop wrapping at a snippet closing element
                  && !it.isCompleteTag("seealso") && children.add(it) } // stop wrapping at the 'seealso' element
        ) {
          next = next?.next
        }
        wrapNodesIntoNewNode(state, heading, children, ::ChapterNode)
      }
    }
  }

  class Factory : NodePostProcessorFactory(false) {
    init {
      addNodeWithExclusions(Heading::class.java)
    }

    override fun getAfterDependents(): Set<Class<*>?> = HashSet<Class<*>?>().also { it.add(AttributesNodePostProcessor.Factory::class.java) }
    override fun apply(document: Document): ChapterNodeSplitter = ChapterNodeSplitter(document)
  }

  companion object {
    // title is implicitly considered here as minimal level
    private const val MINIMUM_CHAPTER_LEVEL = 2

    /**
     * Level 1 is ranked as level 2. So a level-2 chapter stops at a following level-1 heading (2 <
     * 2 is false) but contains a level-3 one (2 < 3).
     */
    private fun effectiveLevel(heading: Heading) = MINIMUM_CHAPTER_LEVEL.coerceAtLeast(heading.level)

    private fun canContainChapter(heading: Heading, next: Heading) = effectiveLevel(heading) < effectiveLevel(next)

    private fun isFirstTitle(heading: Heading) = (heading.parent as? Document)?.children?.filterIsInstance<TitleNode>()?.firstOrNull() == null

    // true when no existing title carries the same "instance" attribute
    private fun isFirstInstanceSpecific(heading: Heading, repo: NodeAttributeRepository?): Boolean {
      if (repo == null) return false
      val headingInstance = repo.nodeAttribute(heading, "instance") ?: return false

      return (heading.parent as? Document)
        ?.children
        ?.filterIsInstance<TitleNode>()
        ?.mapNotNull { it.titleHeading }
        ?.all { repo.nodeAttribute(it, "instance")?.value != headingInstance.value } ?: false
    }
  }
}

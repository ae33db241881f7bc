/*
 * Renders flexmark list and definition-list nodes as tagged markup. Bullet and ordered lists
 * become "list" elements, definition lists become "deflist" with one "def" per DefinitionDefNode,
 * terms become "title", and item bodies are split into runs of inline content and block elements.
 * The handler set wires each node type to a private render method. Each method hands nested
 * content back to the NodeRendererContext, which dispatches it to whichever renderer handles that
 * node type. Attributes queued with html.attr are applied by withAttr to the next tag, so they
 * must be set before that tag is opened.
 */
package com.intellij.writerside.nebula.markdown

import com.intellij.writerside.nebula.markdown.nodes.DefinitionDefNode
import com.vladsch.flexmark.ast.BulletList
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.ListBlock
import com.vladsch.flexmark.ast.OrderedList
import com.vladsch.flexmark.ast.Paragraph
import com.vladsch.flexmark.ast.SoftLineBreak
import com.vladsch.flexmark.ext.definition.DefinitionItem
import com.vladsch.flexmark.ext.definition.DefinitionList
import com.vladsch.flexmark.ext.definition.DefinitionTerm
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler
import com.vladsch.flexmark.parser.ListOptions
import com.vladsch.flexmark.util.ast.Node
import com.vladsch.flexmark.util.data.DataHolder
import nebula.core.content.article.tags.ListTag

internal class MyListRenderer(options: DataHolder) : NodeRenderer {
  /**
   * Read once at construction; only the manual-start flag is consulted.
   */
  private val listOptions: ListOptions = ListOptions.get(options)

  override fun getNodeRenderingHandlers(): MutableSet<NodeRenderingHandler<*>> {
    val result = LinkedHashSet<NodeRenderingHandler<*>>()
    result.add(NodeRenderingHandler(DefinitionList::class.java,
                                    NodeRenderingHandler.CustomNodeRenderer(::renderDefinitionList)))
    result.add(NodeRenderingHandler(DefinitionDefNode::class.java,
                                    NodeRenderingHandler.CustomNodeRenderer(::renderDefinitionDefNode)))
    result.add(NodeRenderingHandler(DefinitionItem::class.java,
                                    NodeRenderingHandler.CustomNodeRenderer(::renderDefinitionItem)))
    result.add(NodeRenderingHandler(DefinitionTerm::class.java,
                                    NodeRenderingHandler.CustomNodeRenderer(::renderDefinitionTerm)))
    result.add(NodeRenderingHandler(OrderedList::class.java,
                                    NodeRenderingHandler.CustomNodeRenderer(::renderOrderedList)))
    result.add(NodeRenderingHandler(BulletList::class.java,
                                    NodeRenderingHandler.CustomNodeRenderer(::renderBulletList)))
    return result
  }


  private fun renderBulletList(node: BulletList, context: NodeRendererContext, html: HtmlWriter) {
    html.withAttr().tagIndent("list") {
      context.renderChildren(node)
    }
  }

  private fun renderOrderedList(node: OrderedList, context: NodeRendererContext, html: HtmlWriter) {
    val start: Int = node.startNumber
    // A list beginning at 3 gets start="3" only when manual start is enabled. A list beginning at
    // 1 never carries a start attribute.
    if (listOptions.isOrderedListManualStart && start != 1) {
      html.attr("start", start.toString())
    }
    html.attr("type", ListTag.ListStyle.DECIMAL.value)
    html.withAttr().tagIndent("list") {
      context.renderChildren(node)
    }
  }

  private fun renderDefinitionList(node: DefinitionList, context: NodeRendererContext, html: HtmlWriter) {
    html.withAttr().tagLineIndent("deflist") {
      // 目的是滤除注释和空白等
      val splits = node.children.filterIsInstance<DefinitionDefNode>()
      for (nextSplit in splits) {
        context.render(nextSplit)
      }
    }
  }

  private fun renderDefinitionDefNode(node: DefinitionDefNode, context: NodeRendererContext, html: HtmlWriter) {
    html.withAttr().tagIndent("def") {
      context.renderChildren(node)
    }
  }

  private fun renderDefinitionTerm(node: DefinitionTerm, context: NodeRendererContext, html: HtmlWriter) {
    html.withAttr().tag("title") {
      tightlyRenderChildren(context, node, html)
    }
  }

  /**
   * Renders the term's children without a wrapping paragraph; soft line breaks become line ends.
   */
  private fun tightlyRenderChildren(context: NodeRendererContext, node: DefinitionTerm, html: HtmlWriter) {
    // With several children, each node is rendered as it is and each soft break becomes a new
    // output line. A single child, or none (both ends null), takes the other branch.
    if (node.firstChild != node.lastChild) {
      for (child in node.children) {
        if (child is SoftLineBreak) {
          html.line()!!
        }
        else {
          context.render(child)
        }
      }
    }
    else {
      // With no children, nothing is written.
      node.firstChild?.let { firstChild ->
        // 最初の子ノードがParagraphの場合は、Paragraphの中身を出力させちゃう
        if (firstChild is Paragraph) {
          context.renderChildren(firstChild)
        }
        else {
          context.render(firstChild)
        }
      }
    }
  }

  private fun renderDefinitionItem(node: DefinitionItem, context: NodeRendererContext, html: HtmlWriter) {
    // An item with no children produces no output.
    var curNode = node.firstChild ?: return
    while (true) {
      // 把同一批的节点收集起来
      val curBatch = ArrayList<Node>()
      // Example: children [Paragraph A, Paragraph B, FencedCodeBlock, Paragraph C] yield one p
      // holding A and B, then the code block, then a second p holding C.
      val nextBatchStart = curNode.collectBatch(curBatch)
      // 渲染一批节点（渲染完毕后就回去收集下一批）
      if (curNode.isBlockElement) {
        curBatch.forEach {
          context.render(it)
        }
      }
      else {
        html.withAttr().tag("p") {
          for (next in curBatch) {
            // Paragraphs are unwrapped so that the whole batch shares one p element instead of
            // nesting p tags.
            if (next is Paragraph) {
              context.renderChildren(next)
            }
            else {
              context.render(next)
            }
          }
        }
      }

      // collectBatch returns null once the siblings run out, which ends the loop.
      curNode = nextBatchStart ?: break
    }
  }

  /**
   * 从当前节点开始收集一批标签，下一批的起始位置将会被返回。
   */
  private fun Node.collectBatch(output: MutableList<Node>): Node? {
    // A batch is the longest run of siblings whose isBlockElement value equals this node's. The
    // first sibling of the other kind is returned as the start of the next batch.
    val needsBreak = this.isBlockElement
    output.add(this)
    var curNode = next ?: return null // 没有下一个节点，收集完毕
    while (curNode.isBlockElement == needsBreak) {
      output.add(curNode)
      curNode = curNode.next ?: return null
    }
    return curNode
  }

  // code与lines都需要将其视为一个块，且不能跟别的div放在一块。
  private val Node.isBlockElement: Boolean
    get() = this is FencedCodeBlock || this is ListBlock
}

/*
 * Renders flexmark table nodes as a flat table of tr/td rows. Head and body sections add no
 * wrapper of their own, the separator row is dropped, and header cells are written as td just like
 * body cells. The table block handler owns the caption and writes its text as a paragraph after
 * the table. The caption's own handler outputs nothing, so the caption is not written twice when
 * the block renders its children.
 */
package com.intellij.writerside.nebula.markdown

import com.vladsch.flexmark.ext.tables.TableBlock
import com.vladsch.flexmark.ext.tables.TableBody
import com.vladsch.flexmark.ext.tables.TableCaption
import com.vladsch.flexmark.ext.tables.TableCell
import com.vladsch.flexmark.ext.tables.TableHead
import com.vladsch.flexmark.ext.tables.TableRow
import com.vladsch.flexmark.ext.tables.TableSeparator
import com.vladsch.flexmark.ext.tables.TablesExtension
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler
import com.vladsch.flexmark.util.data.DataHolder

/**
 *
 * 渲染表格：
 * ```helpdoc
 * <table>
 *   <tr><td>single</td>...<td>double</td></tr>
 *   ...
 * </table>
 * ```
 */
internal class MyTableRenderer(private val options: DataHolder) : NodeRenderer {
  override fun getNodeRenderingHandlers(): MutableSet<NodeRenderingHandler<*>> {
    val result = LinkedHashSet<NodeRenderingHandler<*>>()
    result.add(NodeRenderingHandler(TableBlock::class.java, ::renderTableBlock))
    result.add(NodeRenderingHandler(TableHead::class.java, ::renderTableHead))
    result.add(NodeRenderingHandler(TableSeparator::class.java, ::renderSeparator))
    result.add(NodeRenderingHandler(TableBody::class.java, ::renderTableBody))
    result.add(NodeRenderingHandler(TableRow::class.java, ::renderTableRow))
    result.add(NodeRenderingHandler(TableCell::class.java, ::renderTableCell))
    result.add(NodeRenderingHandler(TableCaption::class.java, ::renderTableCaption))
    return result
  }

  private fun renderTableBlock(node: TableBlock, context: NodeRendererContext, html: HtmlWriter) {
    // srcPosWithEOL records the block's source span on the table tag. line() ends the output line
    // before any caption paragraph.
    html.srcPosWithEOL(node.chars).withAttr().tagLineIndent("table") {
      context.renderChildren(node)
    }.line()

    // 若最后一个子节点是[TableCaption]，在表格后以段落输出其文本
    (node.lastChild as? TableCaption)?.let {
      html.tagLineIndent("p") {
        // Writes the caption's source text directly rather than rendering its child nodes.
        html.text(it.text)
      }
    }
  }

  private fun renderTableHead(node: TableHead, context: NodeRendererContext, html: HtmlWriter) {
    context.renderChildren(node)
  }

  // 忽略 [TableSeparator]
  private fun renderSeparator(node: TableSeparator, context: NodeRendererContext, html: HtmlWriter) = Unit

  private fun renderTableBody(node: TableBody, context: NodeRendererContext, html: HtmlWriter) {
    context.renderChildren(node)
  }

  private fun renderTableRow(node: TableRow, context: NodeRendererContext, html: HtmlWriter) {
    // Leading whitespace is trimmed from the row's chars before its source position is recorded.
    html.srcPos(node.chars.trimStart()).withAttr().tagLine("tr") {
      context.renderChildren(node)
    }
  }

  private fun renderTableCell(node: TableCell, context: NodeRendererContext, html: HtmlWriter) {
    // colspan is written only when the COLUMN_SPANS option is on and the cell spans more than one
    // column, e.g. span 2 gives colspan="2". The attribute is queued so that withAttr puts it on
    // the td.
    if (TablesExtension.COLUMN_SPANS.get(options) && node.span > 1) {
      html.attr("colspan", node.span.toString())
    }
    html.srcPos(node.text).withAttr().tag("td") {
      context.renderChildren(node)
    }
  }

  // 标题在 renderTableBlock 中输出
  private fun renderTableCaption(node: TableCaption, context: NodeRendererContext, html: HtmlWriter) = Unit
}

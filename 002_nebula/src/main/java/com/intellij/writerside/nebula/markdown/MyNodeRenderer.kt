package com.intellij.writerside.nebula.markdown

import com.intellij.writerside.nebula.markdown.nodes.ChapterNode
import com.intellij.writerside.nebula.markdown.nodes.MathNode
import com.intellij.writerside.nebula.markdown.nodes.SnippetNode
import com.intellij.writerside.nebula.markdown.nodes.TitleNode
import com.vladsch.flexmark.ast.FencedCodeBlock
import com.vladsch.flexmark.ast.IndentedCodeBlock
import com.vladsch.flexmark.ext.attributes.AttributesExtension
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRenderer
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.html.renderer.NodeRenderingHandler
import com.vladsch.flexmark.util.data.DataHolder
import com.vladsch.flexmark.util.sequence.BasedSequence
import nebula.core.content.article.tags.CodeBlock
import nebula.core.content.article.tags.MathTag

/**
 * Renders the nodes our own parsers and post-processors add, and fenced and indented code (with the
 * fence's language and its `{..}` attributes); every other node keeps flexmark's HTML, which the
 * model's element updaters later map onto topic markup:
 * ```helpdoc
 * <title>..</title>  <chapter id=".." title="..">..</chapter>
 * <math>a^2</math>   <code-block lang="tex">\sum_i x_i</code-block>
 * <code-block lang="kotlin">val a = 1</code-block>
 * ```
 */
internal class MyNodeRenderer(private val options: DataHolder) : NodeRenderer {
  override fun getNodeRenderingHandlers(): MutableSet<NodeRenderingHandler<*>> {
    val result = LinkedHashSet<NodeRenderingHandler<*>>()
    result.add(NodeRenderingHandler(TitleNode::class.java, ::renderTitle))
    result.add(NodeRenderingHandler(ChapterNode::class.java, ::renderChapter))
    result.add(NodeRenderingHandler(SnippetNode::class.java, ::renderSnippet))
    result.add(NodeRenderingHandler(MathNode::class.java, ::renderMath))
    result.add(NodeRenderingHandler(FencedCodeBlock::class.java, ::renderFencedCode))
    result.add(NodeRenderingHandler(IndentedCodeBlock::class.java, ::renderIndentedCode))
    return result
  }

  private fun renderTitle(node: TitleNode, context: NodeRendererContext, html: HtmlWriter) {
    node.renderToHtml(context, html, AttributesExtension.NODE_ATTRIBUTES[node.document])
  }

  /**
   * Ids of headings without an explicit id come from the generator set in the options.
   */
  private fun renderChapter(node: ChapterNode, context: NodeRendererContext, html: HtmlWriter) {
    node.renderToHtml(context, html, AttributesExtension.NODE_ATTRIBUTES[node.document], HEADING_ID_GENERATOR_MODE[options])
  }

  private fun renderSnippet(node: SnippetNode, context: NodeRendererContext, html: HtmlWriter) {
    node.renderToHtml(context, html)
  }

  /**
   * `$..$` stays inline as a math tag; `$$..$$` becomes a TeX code block on its own lines. The TeX
   * source is written escaped, so `a < b` arrives intact.
   */
  private fun renderMath(node: MathNode, context: NodeRendererContext, html: HtmlWriter) {
    if (node.isInline) {
      html.srcPos(node.chars).withAttr().tag(MathTag.INLINE_TAG, false, false) {
        html.text(node.text.toString())
      }
    }
    else {
      html.line()
      html.srcPos(node.chars).attr(CodeBlock.LANG, "tex").withAttr().tag(CodeBlock.CODE_BLOCK, false, false) {
        html.text(node.text.toString().trim())
      }
      html.line()
    }
  }

  private fun renderFencedCode(node: FencedCodeBlock, context: NodeRendererContext, html: HtmlWriter) {
    val lang = node.info.toString().trim().substringBefore(' ')
    renderCode(node.chars, node.contentChars.toString(), lang, context, html)
  }

  private fun renderIndentedCode(node: IndentedCodeBlock, context: NodeRendererContext, html: HtmlWriter) {
    renderCode(node.chars, node.contentChars.toString(), "", context, html)
  }

  /** The text is written escaped as it stands, without its last line break. */
  private fun renderCode(chars: BasedSequence, code: String, lang: String, context: NodeRendererContext, html: HtmlWriter) {
    html.preformatted(context, chars) {
      if (lang.isNotEmpty()) attr(CodeBlock.LANG, lang)
      withAttr().tag(CodeBlock.CODE_BLOCK, false, false) {
        text(code.removeSuffix("\n"))
      }
    }
  }
}

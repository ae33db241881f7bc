/*
 * Represents a chapter block whose first child may be a heading, and renders it as a chapter
 * element in HTML. renderToHtml turns the heading into a title, either as an attribute or as a
 * nested title tag. It takes the chapter id from an explicit id attribute or generates one from
 * the heading text. It also records an identifier describing where that id is declared. The
 * identifier is exposed through IdentifierProvider and stays null until renderToHtml has run on a
 * chapter that has a heading.
 */
package com.intellij.writerside.nebula.markdown.nodes

import com.intellij.writerside.nebula.markdown.nodeAttribute
import com.intellij.writerside.nebula.markdown.nodeAttributes
import com.intellij.writerside.nebula.markdown.positions.IdentifierProvider
import com.intellij.writerside.nebula.markdown.positions.IdentifierRepository
import com.intellij.writerside.nebula.markdown.positions.computeTextPrefixRange
import com.vladsch.flexmark.ast.Heading
import com.vladsch.flexmark.ast.Text
import com.vladsch.flexmark.ext.attributes.AttributeNode
import com.vladsch.flexmark.ext.attributes.AttributesNode
import com.vladsch.flexmark.ext.attributes.internal.NodeAttributeRepository
import com.vladsch.flexmark.html.HtmlWriter
import com.vladsch.flexmark.html.renderer.NodeRendererContext
import com.vladsch.flexmark.util.ast.Block
import com.vladsch.flexmark.util.ast.TextCollectingVisitor
import com.vladsch.flexmark.util.sequence.BasedSequence
import nebula.core.compiler.renderer.templates.replaceEmojiByUnicode
import nebula.core.model.IdGenerator
import nebula.util.toTextRange

class ChapterNode(totalSequence: BasedSequence) : Block(totalSequence), IdentifierProvider {

  private var chapterIdentifier: IdentifierRepository.Identifier? = null

  override fun getSegments(): Array<BasedSequence> = EMPTY_SEGMENTS

  fun getTitleHeading(): Heading? = firstChild as? Heading

  @Suppress("ReplaceCharToStringWithStringTemplate")
  private fun Text.hasEmoji(): Boolean {
    val text = chars.toString()
    // If the replacement changes the text at all, the text contains something that renders as
    // emoji.
    return text.replaceEmojiByUnicode() != text
  }

  internal fun renderToHtml(
    context: NodeRendererContext,
    html: HtmlWriter,
    attributes: NodeAttributeRepository,
    mode: IdGenerator
  ) {
    val title = getTitleHeading()
    // Without a heading there is no chapter wrapper: the children are rendered directly and no
    // identifier is set.
    if (title == null) {
      context.renderChildren(this)
      return
    }

    // A title made only of emoji-free text and attributes is written as a "title" attribute instead of a tag
    val titleCanBeAttribute = title.children.all { (it is Text && !it.hasEmoji()) || it is AttributesNode }
      .also {
        if (it) {
          val text = TextCollectingVisitor().collectAndGetText(title)
          html.attr("title", text)
        }
      }

    // Both the id and # attribute names are accepted, and id wins when a heading has both.
    val idAttribute = attributes.nodeAttribute(title, "id") ?: attributes.nodeAttribute(title, "#")
    val id = idAttribute?.value?.toString() ?: title.generateId(mode)
    val textPrefixRange = title.computeTextPrefixRange()

    if (idAttribute != null) {
      chapterIdentifier = IdentifierRepository.Identifier(
        name = id,
        range = idAttribute.value.sourceRange.toTextRange(),
        kind = IdentifierRepository.Identifier.Kind.DECLARATION,
        isSynthetic = false,
        aliases = listOf(textPrefixRange)
      )
    }
    else {
      // With no explicit id, the identifier is synthetic and points at the heading's text prefix,
      // or at the whole heading when that range is empty.
      chapterIdentifier = IdentifierRepository.Identifier(
        name = id,
        range = if (textPrefixRange.isEmpty) title.sourceRange.toTextRange() else textPrefixRange,
        kind = IdentifierRepository.Identifier.Kind.DECLARATION,
        isSynthetic = true,
      )
    }
    // The title, id and remaining attributes build up on the writer, and withAttr applies them all
    // to the chapter tag.
    html.attr("id", id)

    attributes.nodeAttributes(title)
      .filter { it.isNotIdOrHash() }
      .forEach { html.attr(if (it.isClass()) "class" else it.name, it.value) }

    html.withAttr().tag("chapter", true, true) {
      renderTitleAndChildren(titleCanBeAttribute, html, title, context)
    }
  }

  private fun renderTitleAndChildren(
    titleCanBeAttribute: Boolean,
    html: HtmlWriter,
    title: Heading,
    context: NodeRendererContext
  ) {
    if (!titleCanBeAttribute) {
      html.withAttr().tag("title", true, true) {
        context.renderChildren(title)
      }
    }

    // The heading itself is skipped here; only its following siblings, which form the chapter
    // body, are rendered, in order.
    var cur = title.next
    while (cur != null) {
      context.render(cur)
      cur = cur.next
    }
  }

  companion object {

    fun Heading.generateId(mode: IdGenerator): String {
      val text = TextCollectingVisitor().collectAndGetText(this)
      return mode.generateId(text)
    }
  }

  override val identifier: IdentifierRepository.Identifier? get() = chapterIdentifier

  private fun AttributeNode.isNotIdOrHash(): Boolean = name.toString() != "id" && name.toString() != "#" && !isId()
}

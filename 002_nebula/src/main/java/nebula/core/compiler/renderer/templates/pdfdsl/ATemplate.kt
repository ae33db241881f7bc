/*
 * Turns an A link element into an HTML fragment for PDF output. The visible text is the rendered
 * children or, when those are blank, the element's escaped simple title. External links point at
 * their original href and show that href as the anchor text. Internal links point at an id built
 * by getTargetId and show a title built by getContentTitle from the target topic and its nearest
 * titled section. Without an href, or without a title for the target article, only the text is
 * returned.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import com.intellij.openapi.util.text.StringUtil
import kotlinx.html.a
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.escapePotentiallyEscapedText
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.A
import nebula.core.content.article.tags.Topic
import nebula.core.model.ModelTagElement
import nebula.util.i18n.NebulaBundle

/**
 * Renders `<a>` links for PDF output as the link text followed by an in-document or external link.
 */
internal class ATemplate : PdfTemplate<A>() {
  override val elementName: String = "a"

  /**
   * Example: children render "Setup", the link is internal, the target article's root gives pdf id
   * P and its root title is "Install", and there is no target element; the result is Setup (<a
   * href="#P">Install</a>).
   */
  override fun doRender(renderer: PdfRenderer, element: A): String {
    val title = renderer.process(element.children)
    val linkTitle = if (StringUtil.isEmptyOrSpaces(title)) {
      element.getSimpleTitle().escapePotentiallyEscapedText()
    }
    else {
      title
    }
    // A link without originalHref has nothing to point at, so only its text is returned.
    val originalHref = element.originalHref ?: return linkTitle
    val hrefAttr = originalHref
    val contentTitle = if (element.isExternal) {
      hrefAttr
    }
    else {
      // An internal link whose target article has no root title renders only the link text,
      // without an anchor element.
      ArticleRenderUtils.escapePotentiallyEscapedText(getContentTitle(element)) ?: return linkTitle
    }
    val link = createHTML(false).a {
      attributes["href"] = if (element.isExternal) hrefAttr else getTargetId(element)
      optionalSectionAttribute(element)
      unsafe { +contentTitle }
    }
    // When the text is blank, the bare anchor is returned, so no empty prefix or parentheses
    // appear.
    return if (!StringUtil.isEmptyOrSpaces(linkTitle)) "$linkTitle ($link)" else link
  }

  /**
   * Climbs parents and returns the first non-blank title. It returns null on reaching a Topic, so
   * the topic's own title is left to getContentTitle.
   */
  private fun findParentsTitle(element: ModelTagElement): String? {
    if (element is Topic) {
      return null
    }
    val title = element.title
    if (!StringUtil.isEmptyOrSpaces(title)) {
      return title
    }
    return element.parent?.let { findParentsTitle(it) }
  }

  private fun getTargetId(element: A): String {
    val targetArticle = element.targetArticle
    // Without a target article, root or pdf id, the href becomes an empty string.
    val pdfId = targetArticle?.root?.id?.getPdfId() ?: return ""
    val usableHref = element.usableHref.toString()
    // An anchor in the href takes precedence over the "anchor" property
    return if (usableHref.contains("#")) {
      val anchor = usableHref.substringAfter("#")
      "#$pdfId#$anchor"
    }
    else {
      val anchor = element.getProperty("anchor")
      if (StringUtil.isEmptyOrSpaces(anchor)) {
        "#$pdfId"
      }
      else {
        "#$pdfId#$anchor"
      }
    }
  }

  /**
   * A null result makes doRender drop the anchor. A titled ancestor of the target element is
   * combined with the topic title through the pdf.link.element.in.topic message; otherwise the
   * topic title is used alone.
   */
  private fun getContentTitle(element: A): String? {
    val targetArticle = element.targetArticle
    val topicsTitle = targetArticle?.root?.title ?: return null

    val targetElement = element.targetElement ?: return topicsTitle

    val parentsTitle = findParentsTitle(targetElement)

    return if (StringUtil.isEmptyOrSpaces(parentsTitle)) {
      topicsTitle
    }
    else {
      parentsTitle?.let { NebulaBundle.message("pdf.link.element.in.topic", it, topicsTitle) } ?: topicsTitle
    }
  }
}

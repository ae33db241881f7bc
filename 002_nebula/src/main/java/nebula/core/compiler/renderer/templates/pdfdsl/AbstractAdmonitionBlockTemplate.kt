/*
 * Builds the PDF HTML for admonition blocks as a blockquote holding an SVG icon, then a content
 * div with an optional title and the element's rendered children. Subclasses supply elementName,
 * which selects both the colour class and the icon path. The blockquote always carries the prompt,
 * flex, rounded-border and detached classes alongside the colour class, and each class list is
 * resolved through classes with the current renderer.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import com.intellij.internal.statistic.eventLog.util.StringUtil
import kotlinx.html.blockQuote
import kotlinx.html.div
import kotlinx.html.stream.createHTML
import kotlinx.html.svg
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.BorderedElementRoundedCss
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.FlexCss
import nebula.core.compiler.renderer.templates.NoteCss
import nebula.core.compiler.renderer.templates.PdfCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.PromptContentCss
import nebula.core.compiler.renderer.templates.PromptContentPCss
import nebula.core.compiler.renderer.templates.PromptCss
import nebula.core.compiler.renderer.templates.PromptIconCss
import nebula.core.compiler.renderer.templates.PromptTitleCss
import nebula.core.compiler.renderer.templates.TipCss
import nebula.core.compiler.renderer.templates.WarningCss
import nebula.core.compiler.renderer.templates.customTag
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.model.ModelTagElement

/**
 * Base template rendering admonition blocks (note, warning, tip) for PDF output
 * as a block quote with an icon, an optional title and the element's children.
 */
abstract class AbstractAdmonitionBlockTemplate : PdfTemplate<ModelTagElement>() {
  /**
   * SVG path data used only when elementName is "note".
   */
  private val noteIconPath: String =
    "M21 12a9 9 0 1 1-9-9 9 9 0 0 1 9 9zM10.5 7.5A1.5 1.5 0 1 0 12 6a1.5 1.5 0 0 0-1.5 1.5zm-.5 3.54v1h1V18h2v-6a.96.96 0 0 0-.96-.96z"

  /**
   * Path data used for every elementName other than "note", including tip.
   */
  private val warningIconPath: String =
    "M12.946 3.552L21.52 18.4c.424.735.33 1.6-.519 1.6H3.855c-.85 0-1.817-.865-1.392-1.6l8.573-14.848a1.103 1.103 0 0 1 1.91 0zm.545 12.948a1.5 1.5 0 1 0-1.5 1.5 1.5 1.5 0 0 0 1.5-1.5zM13 8h-2v5h2z"

  override fun doRender(renderer: PdfRenderer, element: ModelTagElement): String {
    // "note" maps to NoteCss and "warning" to WarningCss; any other name, such as tip, falls back
    // to TipCss.
    val elementName = this.elementName
    val colorCss: PdfCss = when (elementName) {
      "note" -> NoteCss
      "warning" -> WarningCss
      else -> TipCss
    }
    return createHTML().blockQuote(classes = classes(renderer, PromptCss, FlexCss, BorderedElementRoundedCss, colorCss, DetachedCss)) {
      svg(classes = classes(renderer, PromptIconCss)) {
        customTag("path") {
          // The qualified reference reads the template's elementName from inside the builder
          // lambda, so the icon follows the same name as the colour class.
          attributes["d"] = if (this@AbstractAdmonitionBlockTemplate.elementName == "note") noteIconPath else warningIconPath
        }
      }
      div(classes = classes(renderer, PromptContentCss, PromptContentPCss)) {
        // The title is escaped first and then inserted raw. A null result or a blank title omits
        // the title div, leaving only the icon and the children.
        ArticleRenderUtils.escapePotentiallyEscapedText(element.title)?.let { title ->
          if (!StringUtil.isEmptyOrSpaces(title)) {
            div(classes = classes(renderer, PromptTitleCss)) {
              unsafe { +title }
            }
          }
        }
        // Children are rendered through the renderer after the title, inside the same content div.
        includeChildren(renderer, element)
      }
    }
  }
}

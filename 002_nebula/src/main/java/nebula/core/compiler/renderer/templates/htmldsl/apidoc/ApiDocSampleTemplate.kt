/*
 * Turns an API doc sample tag into a single div string. The kotlinx.html builder sets the
 * code-block class, an optional id and title, and the language's frontend highlighter name as
 * data-lang, then writes the sample text as the body.
 */
package nebula.core.compiler.renderer.templates.htmldsl.apidoc

import com.intellij.util.text.nullize
import com.intellij.writerside.nebula.apidoc.tags.ApiDocSampleTag
import kotlinx.html.div
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.notNullAttribute

// Renders <sample> as a code block; the id is written only for elements with a real id.
internal class ApiDocSampleTemplate : Template<ApiDocSampleTag>() {
  override val elementName: String = "sample"

  override fun render(renderer: Renderer, element: ApiDocSampleTag): String {
    return htmlTemplate().div(classes = null) {
      if (element.isWithRealId) {
        notNullAttribute("id", element.id)
      }
      attributes["class"] = "code-block"
      // nullize(true) turns an empty or whitespace-only title into null.
      notNullAttribute("data-title", element.title.nullize(true))
      attributes["class"] = "code-block"
      attributes["data-lang"] = element.language.frontendHighlighter

      // kotlinx.html text() escapes the content, and a null content gives an empty block.
      text(element.content ?: "")
    }
  }
}

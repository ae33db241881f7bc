/*
 * Renders an API parameter group as a custom api-param-group element with its id, chapter level
 * and collapse flag as attributes. The group's frontend JSON is embedded in a script tag. The
 * template path takes the JSON from the tag, passing any errors to the tag through addError, and
 * takes the chapter level from Article. The companion function can also be called directly.
 */
package nebula.core.compiler.renderer.templates.htmldsl.apidoc

import com.intellij.writerside.nebula.apidoc.tags.ApiParamGroupTag
import kotlinx.html.script
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.customTag
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.content.article.Article

internal class ApiParamGroupTemplate : Template<ApiParamGroupTag>() {
  override val elementName: String = "api-param-group"

  override fun render(renderer: Renderer, element: ApiParamGroupTag): String {
    return renderApiParamGroupJson(
      id = element.id,
      json = element.frontendJsonText.unwrapErrors { error -> element.addError(error) },
      chapterLevel = Article.chapterLevel(element),
      shouldBeCollapsed = element.shouldBeCollapsed,
    )
  }

  companion object {
    // Renders <api-param-group> with the JSON payload inside an application/json script tag.
    fun renderApiParamGroupJson(id: String, json: String?, chapterLevel: Long = 3, shouldBeCollapsed: Boolean): String {
      return htmlTemplate().customTag(HTML_API_PARAM_GROUP, classes = null) {
        attributes["id"] = id
        // Callers that omit chapterLevel get the default 3, written as the string "3".
        attributes["data-chapter-level"] = chapterLevel.toString()
        if (shouldBeCollapsed) {
          attributes["data-collapsed"] = "true"
        }
        // With null JSON the element gets no script child, but its attributes are still written.
        if (json != null) {
          consumer.script(type = "application/json") {
            // unsafe writes the JSON without HTML escaping.
            unsafe {
              +json
            }
          }
        }
      }
    }

    private const val HTML_API_PARAM_GROUP = "api-param-group"
  }
}

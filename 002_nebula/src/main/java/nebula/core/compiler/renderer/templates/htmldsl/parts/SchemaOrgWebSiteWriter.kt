/*
 * Writes a schema.org WebSite JSON object raw into the Unsafe block. Its @id is the root URL plus
 * #website, and its name is the site name passed through escapeJson, so quotes in the name stay
 * inside the JSON string.
 */
package nebula.core.compiler.renderer.templates.htmldsl.parts

import kotlinx.html.Unsafe
import org.apache.commons.text.StringEscapeUtils

internal class SchemaOrgWebSiteWriter(private val head: TopicHeadTemplatePart) : Function1<Unsafe, Unit> {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) {
      +"""
                {
                    "@type": "WebSite",
                    "@id": "${head.data.ogUrlRoot}#website",
                    "url": "${head.data.ogUrlRoot}",
                    "name": "${StringEscapeUtils.escapeJson(head.data.siteName)}"
                }
                """.trimIndent()
    }
  }
}

/*
 * Builds a schema.org WebPage JSON object from the head part's data. The @id is the page URL with
 * #webpage appended, alongside the URL itself, the image and the page-and-product name. Only the
 * name is passed through escapeJson, and the text is written raw into the Unsafe block.
 */
package nebula.core.compiler.renderer.templates.htmldsl.parts

import kotlinx.html.Unsafe
import org.apache.commons.text.StringEscapeUtils

internal class SchemaOrgWebPageWriter(private val head: TopicHeadTemplatePart) : Function1<Unsafe, Unit> {
  override fun invoke(unsafe: Unsafe) {
    // Description is always empty.
    with(unsafe) {
      +"""
                {
                    "@context": "http://schema.org",
                    "@type": "WebPage",
                    "@id": "${head.data.ogUrl}#webpage",
                    "url": "${head.data.ogUrl}",
                    "name": "${StringEscapeUtils.escapeJson(head.data.pageAndProduct)}",
                    "description": "",
                    "image": "${head.data.ogMetaImage}",
                    "inLanguage":"en-US"
                }
                """.trimIndent()
    }
  }
}

package nebula.core.compiler.renderer.templates.htmldsl.parts

import kotlinx.html.Unsafe

internal class SchemaOrgWebPageWriter(private val head: TopicHeadTemplatePart) : Function1<Unsafe, Unit> {
  override fun invoke(unsafe: Unsafe) {
    // Values are interpolated without JSON escaping, so a quote in a page name breaks the JSON;
    // description is always empty.
    with(unsafe) {
      +"""
                {
                    "@context": "http://schema.org",
                    "@type": "WebPage",
                    "@id": "${head.data.ogUrl}#webpage",
                    "url": "${head.data.ogUrl}",
                    "name": "${head.data.pageAndProduct}",
                    "description": "",
                    "image": "${head.data.ogMetaImage}",
                    "inLanguage":"en-US"
                }
                """.trimIndent()
    }
  }
}

/*
 * Supplies a fixed CSS block, written raw through kotlinx.html's Unsafe. It hides the layout
 * container, header, sidebar and footer and removes the article's top spacing. The article and
 * starting-page titles keep a 32px top margin.
 */
package nebula.core.compiler.renderer.templates.htmldsl.parts

import kotlinx.html.Unsafe

// Hides the page chrome so only the article content is shown.
internal object CompactModeCssWriter : Function1<Unsafe, Unit> {
  override fun invoke(unsafe: Unsafe) {
    // trimIndent strips the common leading indentation of the CSS lines.
    unsafe.raw(
      """
      .layout--container { display: none !important; }
      .app__header { display: none !important; }
      .app__sidebar { display: none !important; }
      .app__footer { display: none !important; }
      .app__article { margin-top: 0px !important; padding-top: 0px !important; }
      .article__h1 { margin-top: 32px !important; padding-top: 0px !important; }
      .starting-page-title__title { margin-top: 32px !important; padding-top: 0px !important; }
      """.trimIndent()
    )
  }
}

/*
 * Writes the content-type label, fetched from NebulaBundle on each call, as raw unescaped markup.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.Unsafe
import nebula.util.i18n.NebulaBundle

internal object ContentTypeLabelWriter : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) { +(NebulaBundle.message("api.doc.content.type")) }
  }
}

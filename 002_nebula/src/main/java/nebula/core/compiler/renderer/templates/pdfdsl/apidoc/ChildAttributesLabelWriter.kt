/*
 * Writes the default child-attributes label, looked up by key in NebulaBundle, as raw markup.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.Unsafe
import nebula.util.i18n.NebulaBundle

internal object ChildAttributesLabelWriter : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) { +(NebulaBundle.message("ApiDoc.content.label.default")) }
  }
}

/*
 * Writes the enum-values label from NebulaBundle as raw markup, looked up again each time it is
 * invoked.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.Unsafe
import nebula.util.i18n.NebulaBundle

internal object EnumValuesLabelWriter : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) { +(NebulaBundle.message("ApiDoc.content.label.enum")) }
  }
}

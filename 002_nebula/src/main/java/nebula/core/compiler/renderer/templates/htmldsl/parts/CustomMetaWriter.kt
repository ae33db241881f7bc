/*
 * Emits the stored text verbatim, without HTML escaping, when an Unsafe block invokes it.
 */
package nebula.core.compiler.renderer.templates.htmldsl.parts

import kotlinx.html.Unsafe

internal class CustomMetaWriter(private val text: String) : Function1<Unsafe, Unit> {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) {
      +text
    }
  }
}

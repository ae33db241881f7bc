/*
 * Writes a fixed attribute description string into kotlinx.html output as raw, unescaped markup.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.Unsafe

internal class AttributeDescriptionWriter(private val value: String) : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) { +value }
  }
}

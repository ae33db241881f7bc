/*
 * Writes the enum description string verbatim into the Unsafe block without escaping.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.Unsafe

internal class EnumDescriptionWriter(private val value: String) : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) { +value }
  }
}

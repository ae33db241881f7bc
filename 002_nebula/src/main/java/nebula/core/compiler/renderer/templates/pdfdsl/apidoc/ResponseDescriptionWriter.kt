/*
 * Writes the response description verbatim as raw, unescaped markup.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.Unsafe

internal class ResponseDescriptionWriter(private val value: String) : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) { +value }
  }
}

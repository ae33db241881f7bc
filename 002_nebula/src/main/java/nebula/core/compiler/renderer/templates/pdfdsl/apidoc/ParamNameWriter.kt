/*
 * Writes the parameter name verbatim as raw, unescaped markup.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.Unsafe

internal class ParamNameWriter(private val name: String) : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) { +name }
  }
}

/*
 * Writes the parameter type name verbatim as raw, unescaped markup.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import kotlinx.html.Unsafe

internal class ParamTypeNameWriter(private val typeName: String) : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    with(unsafe) { +typeName }
  }
}

/*
 * Writes the params' names as one raw string, joined by the owner's enumSeparator.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiParam
import kotlinx.html.Unsafe

internal class EnumValuesWriter(private val items: List<FrontendApiParam>,
  private val owner: ApiParamGroupTemplate) : (Unsafe) -> Unit {
  override fun invoke(unsafe: Unsafe) {
    // An empty list writes an empty string, and a single item writes just its name with no
    // separator.
    with(unsafe) { +(items.map(FrontendApiParam::name).joinToString(owner.enumSeparator)) }
  }
}

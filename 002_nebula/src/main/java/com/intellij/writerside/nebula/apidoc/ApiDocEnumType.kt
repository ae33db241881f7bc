/*
 * Enum type for API docs listing its allowed option strings; as a data class, equality and copies
 * cover all constructor values.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle
import org.jetbrains.annotations.Nls

data class ApiDocEnumType(
  val options: List<@Nls String>,
  override val description: MdConverter?,
  override val name: @Nls String,
  @Nls override val example: String? = null,
  override val isNamedType: Boolean = false
) : ApiDocType {
  /**
   * Fixed localized label, looked up once per instance.
   */
  override val contentLabel: String =
    NebulaBundle.message("ApiDoc.content.label.enum")

  override fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R = v.visit(this, depth)
}

/*
 * Models a combination of variant types (all, any, one of, or unknown) whose variants are assigned
 * after construction and feed a lazily built name.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle
import org.jetbrains.annotations.Nls

class ApiDocCombinationType(
  override val description: MdConverter?,
  name: String? = null,
  val combinationType: CombinationType,
  override val isNamedType: Boolean = false,
  @Nls override val example: Any? = null
) : ApiDocType {

  /**
   * Empty until assigned; the lazy name reads it only once, on first access.
   */
  var variants: List<ApiDocType> = emptyList()

  /**
   * UNKNOWN reuses the generic object label as its type name.
   */
  enum class CombinationType(val typeName: @Nls String) {
    ALL_OF(NebulaBundle.message("ApiDoc.kind.string.all.of")),
    ANY_OF(NebulaBundle.message("ApiDoc.kind.string.any.of")),
    ONE_OF(NebulaBundle.message("ApiDoc.kind.string.one.of")),
    UNKNOWN(NebulaBundle.message("ApiDoc.object.name"))
  }

  /**
   * Built on first read: ANY_OF with variants named A and B gives the any-of label followed by "A,
   * B"; variants assigned later do not change it.
   */
  override val name: @Nls String by lazy { name ?: "${combinationType.typeName} ${variants.joinToString(", ") { it.name }}" }

  override val contentLabel: String
    get() = NebulaBundle.message("ApiDoc.kind.string.object.variants")

  override fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R = v.visit(this, depth)
}

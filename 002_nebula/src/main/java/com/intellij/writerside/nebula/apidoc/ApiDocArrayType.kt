/*
 * Array type for API docs whose items type is set after construction and feeds the lazily built
 * display name.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.util.i18n.NebulaBundle
import org.jetbrains.annotations.Nls

class ApiDocArrayType(
  @Nls name: String?,
  override val description: MdConverter?,
  @Nls override val example: Any? = null,
  override val isNamedType: Boolean = false
) : ApiDocType {

  /**
   * Evaluated once on first read, so itemsType must be set before then; a null itemsType falls
   * back to the object name as the item name.
   */
  override val name: @Nls String by lazy { name ?: "${NebulaBundle.message("ApiDoc.array.of", itemsType?.name ?: NebulaBundle.message("ApiDoc.object.name"))}"}
  var itemsType: ApiDocType? = null

  override fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R = v.visit(this, depth)
  override fun toString(): String = "array of ${itemsType ?: ""}"

}

/*
 * Placeholder type that carries only a name; example and description are always null, and equality
 * uses singularName and isNamedType.
 */
package com.intellij.writerside.nebula.apidoc

import org.jetbrains.annotations.Nls

data class ApiDocMissingType(
  @Nls val singularName: String,
  override val isNamedType: Boolean = false
) : ApiDocType {
  override val name: @Nls String = singularName
  @Nls override val example: Any? = null
  override val description: MdConverter? = null
  override fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R = v.visit(this, depth)
}

/*
 * Alternative payload types share one entry; visitor dispatch and mainType follow the first
 * option, while the name lists every option.
 */
package com.intellij.writerside.nebula.apidoc

import org.jetbrains.annotations.Nls

/**
 * There are cases, when API-document contains several payload options, like
 *     payload1 or payload2
 * This class is used to handle such cases
 */
data class ApiDocMultipleType(
  override val example: Any?,
  override val description: MdConverter?,
  override val isNamedType: Boolean,
  val types: List<ApiDocType>
) : ApiDocType {
  /**
   * Runs before mainType's initializer, so an empty list fails here with IllegalArgumentException
   * instead of failing in first().
   */
  init {
    require(types.isNotEmpty())
  }
  override fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R = types.first().accept(v, depth)
  val mainType = types.first()
  /**
   * Options named A and B give "A | B".
   */
  override val name: @Nls String = types.joinToString(" | ") { it.name }
}

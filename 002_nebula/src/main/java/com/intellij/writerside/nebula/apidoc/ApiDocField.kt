/*
 * Named field of an API doc type, flagged as required or not, with its type built lazily by a
 * supplier.
 */
package com.intellij.writerside.nebula.apidoc

import org.jetbrains.annotations.Nls

open class ApiDocField(
  @Nls val name: String,
  val description: MdConverter?,
  val required: Boolean,
  type: () -> ApiDocType,
) {
  /**
   * The supplier runs once, on first read, and toString also triggers that read.
   */
  val type: ApiDocType by lazy { type() }

  override fun toString(): String {
    val req = if (required) "required " else ""
    return "Field($req$name: $type)"
  }

  fun <R> accept(v: ApiDocTypeVisitor<R>, depth: Int): R = v.visit(this, depth)

}

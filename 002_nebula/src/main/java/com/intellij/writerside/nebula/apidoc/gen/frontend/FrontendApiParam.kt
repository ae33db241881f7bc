/*
 * Describes one API parameter for frontend JSON, and its contents list holds child parameters, so
 * a schema forms a tree of these objects.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

import org.jetbrains.annotations.Nls

data class FrontendApiParam(
  val id: String,
  @Nls val name: String? = null,
  @Nls val description: String? = null,
  val required: String? = null,
  @Nls val typeName: String? = null,
  val typeKind: String,
  val recursive: Boolean? = null,
  @Nls val contentsLabel: String? = null,
  val contents: List<FrontendApiParam>? = null,
  val typeLink: StaticLink? = null,
) : FrontendJson {
  /**
   * Only the exact, case-sensitive kind SECURITY is collapsed; every other kind stays expanded.
   */
  override fun shouldBeCollapsed(): Boolean = typeKind == "SECURITY"
}

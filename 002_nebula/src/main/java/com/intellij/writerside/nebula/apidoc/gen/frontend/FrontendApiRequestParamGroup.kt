/*
 * Groups request parameters under an optional header and optional content types for frontend JSON.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

import org.jetbrains.annotations.Nls

data class FrontendApiRequestParamGroup(
  val contentType: List<String>? = null,
  @Nls val header: String?,
  val contents: List<FrontendApiParam>,
) : FrontendJson {
  /**
   * A fixed tag that is written into the JSON with the group's data.
   */
  val kind: String = "ApiParamGroup"
}

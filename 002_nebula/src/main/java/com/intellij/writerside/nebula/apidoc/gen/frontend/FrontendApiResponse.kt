/*
 * Describes one API response by status code and status type, with the parameters of its body and
 * any response links.
 */
package com.intellij.writerside.nebula.apidoc.gen.frontend

import org.jetbrains.annotations.Nls

data class FrontendApiResponse(
  val statusCode: String,
  val statusType: String,
  @Nls val name: String? = null,
  @Nls val description: String? = null,
  val contentType: List<String>,
  val contents: List<FrontendApiParam>,
  val links: List<FrontendApiParam>? = null
) : FrontendJson {
  /**
   * A fixed tag that appears in the serialized JSON next to the response data.
   */
  val kind: String = "ApiResponse"
}

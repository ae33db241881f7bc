/*
 * Holds a response's headers, bodies, optional description and optional links, whose values may be
 * null.
 */
package com.intellij.writerside.nebula.apidoc

data class ApiResponse(
    val headers: List<ApiParam>,
    val bodies: List<HttpBody>,
    val description: MdConverter?,
    val links: Map<String, ApiLink?>? = null
)

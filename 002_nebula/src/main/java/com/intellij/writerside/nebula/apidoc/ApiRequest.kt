/*
 * Holds an API request's parameters, bodies, optional description, whether a body is required, and
 * optional security requirements.
 */
package com.intellij.writerside.nebula.apidoc

data class ApiRequest(
    val params: List<ApiParam>,
    val bodies: List<HttpBody>,
    val description: MdConverter?,
    val bodyRequired: Boolean,
    val securityScheme: List<ApiRequestSecuritySchema>? = null
)

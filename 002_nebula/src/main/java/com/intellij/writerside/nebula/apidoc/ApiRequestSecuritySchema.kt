/*
 * Pairs a security scheme with the scopes a request lists for it.
 */
package com.intellij.writerside.nebula.apidoc

class ApiRequestSecuritySchema(
    val securitySchema: ApiSecurityScheme,
    val scopes: List<String>
)

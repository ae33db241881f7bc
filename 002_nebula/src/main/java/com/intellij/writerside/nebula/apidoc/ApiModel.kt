/*
 * Bundles servers, endpoints, webhooks and named types into one model; each model gets a random id
 * unless one is passed in.
 */
package com.intellij.writerside.nebula.apidoc

import java.util.UUID

data class ApiModel(
    val servers: List<String>,
    val endpoints: Map<ApiPathMethod, ApiPathItem>,
    val webhooks: Map<ApiPathMethod, ApiPathItem>,
    val namedTypes: Map<String, ApiDocType>,
    val apiModelId: UUID = UUID.randomUUID()
)

/**
 * Matches constant names ignoring case; a name that matches none is wrapped as a custom method.
 */
fun ApiMethod(methodName: String): ApiMethod {
    return ApiHttpMethod.values().firstOrNull { it.name.equals(methodName, ignoreCase = true) }
        ?: ApiCustomMethod(methodName)
}

val List<HttpBody>.contentTypes: List<String>
    get() = map { it.contentType.mime }

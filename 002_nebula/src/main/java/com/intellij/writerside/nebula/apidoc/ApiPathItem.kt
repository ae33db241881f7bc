/*
 * Describes one operation at a path: its request, responses keyed by status code, documentation
 * text, tags, collected problems and optional callbacks.
 */
package com.intellij.writerside.nebula.apidoc

import nebula.core.compiler.RuntimeProblem

open class ApiPathItem(
    val pathMethod: ApiPathMethod,
    val request: ApiRequest,
    val responses: Map<StatusCode, ApiResponse>,
    val summary: String?,
    val description: MdConverter?,
    val tags: List<String>,
    val problems: List<RuntimeProblem> = emptyList(),
    val operationId: String?,
    val callbacks: Map<ApiPathMethod, ApiPathItem>? = null,
) {
    /**
     * Path and method delegate to pathMethod, so they always agree with it.
     */
    val path: String by pathMethod::path
    val method: ApiMethod by pathMethod::method

    /**
     * Returns a new item that keeps the method and shares every other field, replacing only the
     * path. Because the class is open, the copy is always a plain ApiPathItem.
     */
    fun changePath(newPath: String): ApiPathItem = ApiPathItem(
        ApiPathMethod(newPath, pathMethod.method),
        request,
        responses,
        summary,
        description,
        tags,
        problems,
        operationId,
        callbacks,
    )
}

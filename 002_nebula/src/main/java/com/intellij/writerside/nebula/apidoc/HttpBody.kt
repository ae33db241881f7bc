package com.intellij.writerside.nebula.apidoc

/**
 * HttpBody description data
 *
 * @property [contentType] ContentType of the request/response
 * @property [example] Object example or String with payload
 * @property [type] Type of the body, resolved lazily
 */
class HttpBody(
    val contentType: ContentType,
    val example: Any? = null,
    type: () -> ApiDocType
) {

    /**
     * The factory runs once, on first access of type, and the result is cached.
     */
    val type: ApiDocType by lazy { type() }

    /**
     * Reading type here forces the lazy factory to run.
     */
    override fun toString(): String {
        return "HttpBody(${contentType}, ${type})"
    }

}

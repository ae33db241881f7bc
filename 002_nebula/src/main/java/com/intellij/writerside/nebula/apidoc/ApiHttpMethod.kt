/*
 * Lists the HTTP verbs an operation can use as its method.
 */
package com.intellij.writerside.nebula.apidoc

enum class ApiHttpMethod : ApiMethod {
    GET,
    PUT,
    POST,
    DELETE,
    OPTIONS,
    HEAD,
    PATCH,
    TRACE
}

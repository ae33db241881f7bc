/*
 * Keys an operation by path and method; prints like "GET /pets".
 */
package com.intellij.writerside.nebula.apidoc

data class ApiPathMethod(
    val path: String,
    val method: ApiMethod,
) {
    override fun toString(): String = "${method.name.uppercase()} $path"
}

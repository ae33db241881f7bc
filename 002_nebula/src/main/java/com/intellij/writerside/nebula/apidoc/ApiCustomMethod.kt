/*
 * Custom API method identified only by its name string, as an ApiMethod.
 */
package com.intellij.writerside.nebula.apidoc

@JvmInline
value class ApiCustomMethod(override val name: String) : ApiMethod

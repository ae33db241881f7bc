/*
 * Records an unreachable URL's text, offset and a numeric code.
 */
package com.intellij.writerside.annotators

data class UnreachableUrl(val text: String, val offset: Int, val code: Int)

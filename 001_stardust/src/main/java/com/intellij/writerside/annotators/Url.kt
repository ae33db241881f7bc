/*
 * Pairs a URL's text with its offset; equality compares both.
 */
package com.intellij.writerside.annotators

data class Url(val text: String, val offset: Int)

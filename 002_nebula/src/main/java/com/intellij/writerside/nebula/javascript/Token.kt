/*
 * Holds a piece of text and whether it is in text mode.
 */
package com.intellij.writerside.nebula.javascript

data class Token(val value: String, val textMode: Boolean)

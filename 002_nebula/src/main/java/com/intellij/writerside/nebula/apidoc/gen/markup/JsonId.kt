/*
 * Gives JSON ids a distinct type, kept inline as String.
 */
package com.intellij.writerside.nebula.apidoc.gen.markup

@JvmInline
value class JsonId(val text: String)

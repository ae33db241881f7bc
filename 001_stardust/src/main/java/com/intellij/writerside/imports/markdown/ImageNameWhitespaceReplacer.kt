/*
 * Function object that replaces each whitespace character in a name with an underscore.
 */
package com.intellij.writerside.imports.markdown

internal object ImageNameWhitespaceReplacer : (String) -> String by ::replaceWhitespace

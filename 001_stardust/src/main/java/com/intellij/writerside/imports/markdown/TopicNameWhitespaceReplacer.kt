/*
 * Function object that replaces each whitespace character in topic names with an underscore.
 */
package com.intellij.writerside.imports.markdown

internal object TopicNameWhitespaceReplacer : (String) -> String by ::replaceWhitespace

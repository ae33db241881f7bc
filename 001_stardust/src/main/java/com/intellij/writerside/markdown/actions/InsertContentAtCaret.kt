/*
 * A caret callback that inserts a fixed string at the caret and then moves the caret past it.
 */
package com.intellij.writerside.markdown.actions

import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Document

/** Inserts generated markdown/XML image links at one caret position. */
internal class InsertContentAtCaret(
  private val document: Document,
  private val content: String,
) : (Caret) -> Unit {
  override operator fun invoke(caret: Caret) {
    // Insert the generated image reference at the caret and keep the caret after it.
    val offset = caret.offset
    document.insertString(offset, content)
    // Content of length 20 inserted at offset 5 leaves the caret at 25.
    caret.moveToOffset(offset + content.length)
  }
}

// Stand-in for the host platform's TextEditorCustomizer: adjusts each text editor as it opens.
package com.intellij.openapi.fileEditor.impl.text

import com.intellij.openapi.fileEditor.TextEditor

interface TextEditorCustomizer {
  suspend fun execute(textEditor: TextEditor)
}

// Stand-in for the host platform's EditorHighlighter: colors an editor's text (nothing is painted here).
package com.intellij.openapi.editor.highlighter;

public interface EditorHighlighter {
}

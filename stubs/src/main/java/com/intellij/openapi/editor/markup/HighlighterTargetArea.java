// Stand-in for the host platform's HighlighterTargetArea: whether a highlighter covers its range or whole lines.
package com.intellij.openapi.editor.markup;

public enum HighlighterTargetArea {
  EXACT_RANGE, LINES_IN_RANGE
}

// Stand-in for the host platform's VisualPosition: a shown line and column (the same as the logical one here).
package com.intellij.openapi.editor;

public class VisualPosition {
  public final int line;
  public final int column;

  public VisualPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }
}

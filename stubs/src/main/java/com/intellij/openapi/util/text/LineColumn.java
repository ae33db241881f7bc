// Stand-in for the host platform's LineColumn: a zero-based line and column in a text.
package com.intellij.openapi.util.text;

public final class LineColumn {
  public final int line;
  public final int column;

  private LineColumn(int line, int column) {
    this.line = line;
    this.column = column;
  }

  public static LineColumn of(int line, int column) {
    return new LineColumn(line, column);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LineColumn other && other.line == line && other.column == column;
  }

  @Override
  public int hashCode() {
    return line * 31 + column;
  }

  @Override
  public String toString() {
    return "LineColumn{line=" + line + ", column=" + column + "}";
  }
}

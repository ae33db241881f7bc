// Stand-in helper for the host platform's text diff changes: a block of lines that differs between the left and right documents.
package com.intellij.diff.tools.util.base;

import com.intellij.diff.util.Side;

public class TextDiffChange {
  int startLine1;
  int endLine1;
  int startLine2;
  int endLine2;
  boolean applied;

  protected TextDiffChange(int startLine1, int endLine1, int startLine2, int endLine2) {
    this.startLine1 = startLine1;
    this.endLine1 = endLine1;
    this.startLine2 = startLine2;
    this.endLine2 = endLine2;
  }

  public int getStartLine(Side side) {
    return side == Side.LEFT ? startLine1 : startLine2;
  }

  public int getEndLine(Side side) {
    return side == Side.LEFT ? endLine1 : endLine2;
  }

  /** True for a change that is not shown (it was already applied). */
  public boolean isSkipped() {
    return applied;
  }

  @Override
  public String toString() {
    return "[" + startLine1 + "," + endLine1 + ") -> [" + startLine2 + "," + endLine2 + ")";
  }
}

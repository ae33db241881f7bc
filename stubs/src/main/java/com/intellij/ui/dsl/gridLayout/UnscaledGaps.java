// Stand-in for the host platform's UnscaledGaps: gaps around a component in the UI DSL grid.
package com.intellij.ui.dsl.gridLayout;

public final class UnscaledGaps {
  public static final UnscaledGaps EMPTY = new UnscaledGaps(0, 0, 0, 0);

  public final int top;
  public final int left;
  public final int bottom;
  public final int right;

  public UnscaledGaps(int top, int left, int bottom, int right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }
}

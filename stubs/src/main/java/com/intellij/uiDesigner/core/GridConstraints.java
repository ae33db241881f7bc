// Stand-in for the host platform's GridConstraints: where a component sits in a GridLayoutManager grid and how it grows.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/**
 * Keeps a cell's position, span, anchor, fill, size policies and preferred size for
 * GridLayoutManager; the minimum and maximum sizes are dropped, unlike the platform class, which
 * keeps them.
 */
public class GridConstraints {
  public static final int FILL_NONE = 0;
  public static final int FILL_HORIZONTAL = 1;
  public static final int FILL_VERTICAL = 2;
  public static final int FILL_BOTH = 3;
  public static final int ANCHOR_CENTER = 0;
  public static final int ANCHOR_NORTH = 1;
  public static final int ANCHOR_SOUTH = 2;
  public static final int ANCHOR_EAST = 4;
  public static final int ANCHOR_WEST = 8;
  public static final int SIZEPOLICY_FIXED = 0;
  public static final int SIZEPOLICY_CAN_SHRINK = 1;
  public static final int SIZEPOLICY_CAN_GROW = 2;
  public static final int SIZEPOLICY_WANT_GROW = 4;

  final int row;
  final int column;
  final int rowSpan;
  final int colSpan;
  final int anchor;
  final int fill;
  final int hSizePolicy;
  final int vSizePolicy;
  final Dimension preferredSize;

  public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy, int vSizePolicy,
                         Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
    this.row = row;
    this.column = column;
    this.rowSpan = rowSpan;
    this.colSpan = colSpan;
    this.anchor = anchor;
    this.fill = fill;
    this.hSizePolicy = hSizePolicy;
    this.vSizePolicy = vSizePolicy;
    this.preferredSize = preferredSize;
  }
}

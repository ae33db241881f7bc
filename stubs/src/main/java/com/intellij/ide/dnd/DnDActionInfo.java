// Stand-in for the host platform's DnDActionInfo: how a drag started (move or copy, and where).
package com.intellij.ide.dnd;

import java.awt.Point;

public class DnDActionInfo {
  private final boolean move;
  private final Point point;

  public DnDActionInfo(boolean move, Point point) {
    this.move = move;
    this.point = point;
  }

  public boolean isMove() {
    return move;
  }

  public boolean isCopy() {
    return !move;
  }

  public Point getPoint() {
    return point;
  }
}

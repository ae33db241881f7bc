// Stand-in for the host platform's RelativePoint: a point on the screen, or relative to a component.
package com.intellij.ui.awt;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Point;

public class RelativePoint {
  private final Component component;
  private final Point point;

  public RelativePoint(Point screenPoint) {
    this(null, screenPoint);
  }

  public RelativePoint(Component component, Point point) {
    this.component = component;
    this.point = point;
  }

  public static RelativePoint getNorthEastOf(Component component) {
    return new RelativePoint(component, new Point(component.getWidth(), 0));
  }

  public Component getComponent() {
    return component;
  }

  public Point getPoint() {
    return point;
  }

  public Point getScreenPoint() {
    if (component == null) return new Point(point);
    Point p = new Point(point);
    if (component.isShowing()) SwingUtilities.convertPointToScreen(p, component);
    return p;
  }
}

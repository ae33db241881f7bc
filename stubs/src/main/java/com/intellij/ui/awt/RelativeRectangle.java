// Stand-in for the host platform's RelativeRectangle: a rectangle relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Rectangle;

public class RelativeRectangle {
  private final Component component;
  private final Rectangle rectangle;

  public RelativeRectangle(Component component, Rectangle rectangle) {
    this.component = component;
    this.rectangle = rectangle;
  }

  public Component getComponent() {
    return component;
  }

  public Rectangle getRectangle() {
    return rectangle;
  }
}

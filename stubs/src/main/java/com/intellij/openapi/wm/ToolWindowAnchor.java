// Stand-in for the host platform's ToolWindowAnchor: the side of the frame a tool window sits at.
package com.intellij.openapi.wm;

public final class ToolWindowAnchor {
  public static final ToolWindowAnchor TOP = new ToolWindowAnchor("top");
  public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
  public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");
  public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");

  private final String text;

  private ToolWindowAnchor(String text) {
    this.text = text;
  }

  public static ToolWindowAnchor fromText(String text) {
    for (ToolWindowAnchor anchor : new ToolWindowAnchor[]{TOP, LEFT, BOTTOM, RIGHT}) {
      if (anchor.text.equals(text)) return anchor;
    }
    throw new IllegalArgumentException("Unknown anchor: " + text);
  }

  @Override
  public String toString() {
    return text;
  }
}

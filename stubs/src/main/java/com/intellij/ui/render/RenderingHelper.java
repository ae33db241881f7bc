// Stand-in for the host platform's RenderingHelper: client properties that tell a tree how to draw long rows.
package com.intellij.ui.render;

public final class RenderingHelper {
  public static final String SHRINK_LONG_RENDERER = "SHRINK_LONG_RENDERER";
  public static final String SHRINK_LONG_SELECTION = "SHRINK_LONG_SELECTION";
}

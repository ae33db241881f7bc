// Stand-in for the host platform's GutterIconRenderer: an icon in the editor's gutter, and where it sits.
package com.intellij.openapi.editor.markup;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
  public enum Alignment {
    LEFT, RIGHT, CENTER
  }

  public abstract Icon getIcon();

  public String getTooltipText() {
    return null;
  }

  public Alignment getAlignment() {
    return Alignment.CENTER;
  }
}

// Stand-in for the bundled Markdown plug-in's icons (blank placeholders).
package org.intellij.plugins.markdown;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class MarkdownIcons {
  private MarkdownIcons() {
  }

  /**
   * Paints nothing, whereas the plug-in's icon draws an image.
   */
  public static final Icon MarkdownPlugin = new Icon() {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }
  };
}

// Stand-in for the host platform's IconLoader: loads icons from the class path of the holder class;
// a missing icon file gives a blank placeholder icon.
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

public final class IconLoader {
  private IconLoader() {
  }

  public static Icon getIcon(String path, Class<?> aClass) {
    return findIcon(path, aClass.getClassLoader());
  }

  public static Icon getIcon(String path, ClassLoader classLoader) {
    return findIcon(path, classLoader);
  }

  public static Icon findIcon(String path, ClassLoader classLoader) {
    String resource = path.startsWith("/") ? path.substring(1) : path;
    URL url = classLoader == null ? null : classLoader.getResource(resource);
    if (url != null && !resource.endsWith(".svg")) return new ImageIcon(url);
    return new BlankIcon(path);
  }

  public static Icon getDisabledIcon(Icon icon) {
    return icon;
  }

  /** A 16x16 transparent icon standing for an icon that could not be drawn. */
  public static final class BlankIcon implements Icon {
    private final String path;

    BlankIcon(String path) {
      this.path = path;
    }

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

    @Override
    public String toString() {
      return path;
    }
  }
}

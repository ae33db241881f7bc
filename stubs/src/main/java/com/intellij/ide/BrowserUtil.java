// Stand-in for the host platform's BrowserUtil: opens a URL or file in the system browser (or prints it where no desktop browser is available).
package com.intellij.ide;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public final class BrowserUtil {
  public static void browse(String url) {
    try {
      URI uri = url.contains("://") || url.startsWith("mailto:") ? URI.create(url) : new File(url).toURI();
      browse(uri);
    } catch (IllegalArgumentException e) {
      System.err.println("[browser] cannot open " + url + ": " + e.getMessage());
    }
  }

  public static void browse(java.nio.file.Path path) {
    browse(path.toUri());
  }

  public static void browse(java.net.URL url) {
    browse(url.toString());
  }

  public static void browse(URI uri) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(uri);
        return;
      }
    } catch (Exception e) {
      System.err.println("[browser] cannot open " + uri + ": " + e.getMessage());
      return;
    }
    System.err.println("[browser] open " + uri);
  }
}

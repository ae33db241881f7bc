// Stand-in for the host platform's RevealFileAction: shows a file or folder in the system file manager (or prints it where there is none).
package com.intellij.ide.actions;

import java.awt.Desktop;
import java.io.File;
import java.nio.file.Path;

public final class RevealFileAction {
  public static void openFile(File file) {
    open(file);
  }

  public static void openFile(Path file) {
    open(file.toFile());
  }

  public static void openDirectory(File directory) {
    open(directory);
  }

  public static void openDirectory(Path directory) {
    open(directory.toFile());
  }

  private static void open(File file) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
        Desktop.getDesktop().open(file);
        return;
      }
    } catch (Exception e) {
      System.err.println("[reveal] cannot open " + file + ": " + e.getMessage());
      return;
    }
    System.err.println("[reveal] " + file.getAbsolutePath());
  }
}

// Stand-in for the host platform's CopyPasteManager: the clipboard.
package com.intellij.openapi.ide;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

/**
 * Clipboard access: headless runs get a private in-memory clipboard, and a busy clipboard reads as
 * null contents or no flavors.
 */
public class CopyPasteManager {
  private static final CopyPasteManager INSTANCE = new CopyPasteManager();
  private final Clipboard clipboard = GraphicsEnvironment.isHeadless() ? new Clipboard("local") : Toolkit.getDefaultToolkit().getSystemClipboard();

  public static CopyPasteManager getInstance() {
    return INSTANCE;
  }

  public void setContents(Transferable content) {
    clipboard.setContents(content, null);
  }

  public Transferable getContents() {
    try {
      return clipboard.getContents(this);
    } catch (IllegalStateException e) {
      return null;
    }
  }

  public boolean areDataFlavorsAvailable(DataFlavor... flavors) {
    for (DataFlavor flavor : flavors) {
      try {
        if (clipboard.isDataFlavorAvailable(flavor)) return true;
      } catch (IllegalStateException e) {
        return false;
      }
    }
    return false;
  }
}

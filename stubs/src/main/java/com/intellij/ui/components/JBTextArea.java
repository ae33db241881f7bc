// Stand-in for the host platform's JBTextArea: a JTextArea with a text shown while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.JTextArea;

public class JBTextArea extends JTextArea {
  private final StatusText emptyText = new StatusText();

  public JBTextArea() {
  }

  public JBTextArea(String text) {
    super(text);
  }

  public StatusText getEmptyText() {
    return emptyText;
  }
}

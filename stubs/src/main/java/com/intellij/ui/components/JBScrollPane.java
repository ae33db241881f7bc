// Stand-in for the host platform's JBScrollPane: a JScrollPane.
package com.intellij.ui.components;

import javax.swing.JScrollPane;
import java.awt.Component;

public class JBScrollPane extends JScrollPane {
  /**
   * No code here reads this key; the platform's layout does.
   */
  public static final String IGNORE_SCROLLBAR_IN_INSETS = "IGNORE_SCROLLBAR_IN_INSETS";

  public JBScrollPane() {
  }

  public JBScrollPane(Component view) {
    super(view);
  }

  public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
  }

  public JBScrollPane(int vsbPolicy, int hsbPolicy) {
    super(vsbPolicy, hsbPolicy);
  }
}

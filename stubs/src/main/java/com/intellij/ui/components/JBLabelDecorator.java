// Stand-in for the host platform's JBLabelDecorator: a label for titles and status lines.
package com.intellij.ui.components;

public class JBLabelDecorator extends JBLabel {
  private JBLabelDecorator() {
  }

  public static JBLabelDecorator createJBLabelDecorator() {
    return new JBLabelDecorator();
  }
}

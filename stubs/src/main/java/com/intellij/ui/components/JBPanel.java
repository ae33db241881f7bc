// Stand-in for the host platform's JBPanel: a JPanel.
package com.intellij.ui.components;

import javax.swing.JPanel;
import java.awt.Dimension;
import java.awt.LayoutManager;

@SuppressWarnings("rawtypes")
public class JBPanel<T extends JBPanel> extends JPanel {
  public JBPanel() {
  }

  public JBPanel(LayoutManager layout) {
    super(layout);
  }

  @SuppressWarnings("unchecked")
  public T withMinimumWidth(int width) {
    // Unlike the platform, this leaves the width unscaled and freezes the current height.
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    return (T) this;
  }

  @SuppressWarnings("unchecked")
  public T withPreferredWidth(int width) {
    setPreferredSize(new Dimension(width, getPreferredSize().height));
    return (T) this;
  }
}

// Stand-in for the host platform's BackgroundRoundedPanel: a panel with a rounded background (painted as a plain panel here).
package com.intellij.ui.components.panels;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class BackgroundRoundedPanel extends JPanel {
  private final int arcSize;

  public BackgroundRoundedPanel(int arcSize, LayoutManager layout) {
    super(layout);
    this.arcSize = arcSize;
  }
}

// Stand-in for the host platform's CellRendererPanel: a panel used as a cell renderer, with a selected state.
package com.intellij.ui;

import javax.swing.JPanel;

public class CellRendererPanel extends JPanel {
  private boolean selected;

  public CellRendererPanel() {
    super(null);
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}

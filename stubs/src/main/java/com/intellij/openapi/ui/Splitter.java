// Stand-in for the host platform's Splitter: a panel split in two (one above the other when vertical) at a proportion.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import java.awt.BorderLayout;

public class Splitter extends JPanel {
  private final JSplitPane splitPane;
  private JComponent first;
  private JComponent second;

  /**
   * Unlike the host Splitter, the proportion only sets the resize weight, so the first layout
   * places the divider by the components' preferred sizes.
   */
  public Splitter(boolean vertical, float proportion) {
    super(new BorderLayout());
    splitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    splitPane.setResizeWeight(proportion);
    splitPane.setBorder(null);
    add(splitPane, BorderLayout.CENTER);
  }

  public Splitter(boolean vertical) {
    this(vertical, 0.5f);
  }

  public JComponent getFirstComponent() {
    return first;
  }

  public void setFirstComponent(JComponent component) {
    first = component;
    splitPane.setTopComponent(component);
  }

  public JComponent getSecondComponent() {
    return second;
  }

  public void setSecondComponent(JComponent component) {
    second = component;
    splitPane.setBottomComponent(component);
  }

  public void setProportion(float proportion) {
    splitPane.setResizeWeight(proportion);
    if (splitPane.getHeight() > 0 || splitPane.getWidth() > 0) splitPane.setDividerLocation((double) proportion);
  }

  public int getDividerWidth() {
    return splitPane.getDividerSize();
  }

  public void setDividerWidth(int width) {
    splitPane.setDividerSize(width);
  }

  public void setShowDividerControls(boolean show) {
    splitPane.setOneTouchExpandable(show);
  }

  /**
   * Ignored here.
   */
  public void setShowDividerIcon(boolean show) {
  }
}

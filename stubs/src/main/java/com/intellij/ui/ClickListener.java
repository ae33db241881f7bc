// Stand-in for the host platform's ClickListener: reacts to mouse clicks on a component.
package com.intellij.ui;

import javax.swing.JComponent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class ClickListener {
  /** True when the click was handled, so the event is consumed. */
  public abstract boolean onClick(MouseEvent event, int clickCount);

  public void installOn(JComponent component) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (onClick(e, e.getClickCount())) e.consume();
      }
    });
  }
}

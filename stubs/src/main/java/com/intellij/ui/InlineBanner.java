// Stand-in for the host platform's InlineBanner: a banner with a message, action links and a close button.
package com.intellij.ui;

import com.intellij.ui.components.ActionLink;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;

public class InlineBanner extends JPanel {
  private final JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private Runnable closeAction;

  public InlineBanner(String message, EditorNotificationPanel.Status status) {
    super(new BorderLayout());
    setBackground(status.getBackground());
    setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
    add(new JLabel("<html>" + message + "</html>"), BorderLayout.CENTER);
    actions.setOpaque(false);
    add(actions, BorderLayout.SOUTH);
    JButton close = new JButton("×");
    close.setBorderPainted(false);
    close.setContentAreaFilled(false);
    close.addActionListener(e -> {
      if (closeAction != null) closeAction.run();
      close();
    });
    add(close, BorderLayout.EAST);
  }

  public InlineBanner addAction(String name, Runnable action) {
    actions.add(new ActionLink(name, e -> {
      action.run();
      return kotlin.Unit.INSTANCE;
    }));
    return this;
  }

  /** What the close button does before the banner goes away. */
  public InlineBanner setCloseAction(Runnable action) {
    closeAction = action;
    return this;
  }

  /** Removes the banner from its parent. */
  public void close() {
    java.awt.Container parent = getParent();
    if (parent != null) {
      parent.remove(this);
      parent.revalidate();
      parent.repaint();
    }
  }
}

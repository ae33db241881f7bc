// Stand-in for the host platform's ActionLink: a button shown as a link that runs an action when clicked.
package com.intellij.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import javax.swing.JButton;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

public class ActionLink extends JButton {
  public ActionLink() {
    setBorderPainted(false);
    setContentAreaFilled(false);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public ActionLink(String text) {
    this();
    setText(text);
  }

  public ActionLink(String text, Function1<? super ActionEvent, Unit> perform) {
    this(text);
    addActionListener(perform::invoke);
  }
}

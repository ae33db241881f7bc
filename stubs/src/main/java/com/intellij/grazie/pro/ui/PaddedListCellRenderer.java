// Stand-in for the host platform's padded list renderer: a list cell shown as its text with some space around it.
package com.intellij.grazie.pro.ui;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

public class PaddedListCellRenderer<T> implements ListCellRenderer<T> {
  private final DefaultListCellRenderer delegate = new DefaultListCellRenderer();

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
    Component component = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (component instanceof JComponent c) c.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
    return component;
  }
}

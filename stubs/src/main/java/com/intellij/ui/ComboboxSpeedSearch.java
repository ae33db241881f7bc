// Stand-in for the host platform's ComboboxSpeedSearch: typing in a closed combo box selects the first item whose text starts with what was typed.
package com.intellij.ui;

import javax.swing.JComboBox;
import javax.swing.Timer;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Function;

public final class ComboboxSpeedSearch {
  public static <T> void installSpeedSearch(JComboBox<T> comboBox, Function<? super T, String> textOf) {
    StringBuilder typed = new StringBuilder();
    Timer reset = new Timer(1000, e -> typed.setLength(0));
    reset.setRepeats(false);
    comboBox.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        if (Character.isISOControl(e.getKeyChar())) return;
        typed.append(Character.toLowerCase(e.getKeyChar()));
        reset.restart();
        for (int i = 0; i < comboBox.getItemCount(); i++) {
          T item = comboBox.getItemAt(i);
          String text = item == null ? null : textOf.apply(item);
          if (text != null && text.toLowerCase().startsWith(typed.toString())) {
            comboBox.setSelectedIndex(i);
            e.consume();
            return;
          }
        }
      }
    });
  }
}

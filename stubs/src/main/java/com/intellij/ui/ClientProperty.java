// Stand-in for the host platform's ClientProperty: sets client properties of components.
package com.intellij.ui;

import javax.swing.JComponent;

public final class ClientProperty {
  public static void put(JComponent component, Object key, Object value) {
    component.putClientProperty(key, value);
  }
}

// Stand-in for the host platform's SimpleColoredRenderer: a coloured-text component used as a cell renderer.
package com.intellij.ui;

public class SimpleColoredRenderer extends SimpleColoredComponent {
  public SimpleColoredRenderer() {
    setOpaque(true);
  }
}

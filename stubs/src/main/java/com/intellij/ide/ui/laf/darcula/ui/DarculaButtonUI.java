// Stand-in for the host platform's DarculaButtonUI: the client property that marks a default-styled button.
package com.intellij.ide.ui.laf.darcula.ui;

public final class DarculaButtonUI {
  public static final String DEFAULT_STYLE_KEY = "JButton.buttonType.default";
}

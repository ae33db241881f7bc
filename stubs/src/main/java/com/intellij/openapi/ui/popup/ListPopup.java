// Stand-in for the host platform's ListPopup: a popup with a list of choices.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
}

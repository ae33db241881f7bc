// Stand-in for the host platform's JBPopup: a popup window that can be shown at a point or over a component and closed.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;

public interface JBPopup extends Disposable {
  void show(RelativePoint point);

  void show(Component owner);

  void showInCenterOf(Component component);

  void showInBestPositionFor(Editor editor);

  void showUnderneathOf(Component component);

  boolean isVisible();

  void cancel();

  void closeOk(java.awt.event.InputEvent event);

  void addListener(JBPopupListener listener);

  boolean isDisposed();
}

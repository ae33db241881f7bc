// Stand-in for the host platform's ScrollingModel: scrolls the editor (nothing is shown here; listeners are told).
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.VisibleAreaListener;

import java.awt.Rectangle;

public interface ScrollingModel {
  void scrollToCaret(ScrollType scrollType);

  void scrollTo(LogicalPosition position, ScrollType scrollType);

  Rectangle getVisibleArea();

  int getVerticalScrollOffset();

  void addVisibleAreaListener(VisibleAreaListener listener);

  void removeVisibleAreaListener(VisibleAreaListener listener);
}

// Stand-in for the host platform's DnDEvent: a drag over or a drop on a component, with the object dragged.
package com.intellij.ide.dnd;

import com.intellij.ui.awt.RelativeRectangle;

import java.awt.Component;
import java.awt.Point;

public interface DnDEvent {
  Point getPoint();

  Component getHandlerComponent();

  Object getAttachedObject();

  boolean isDropPossible();

  void setDropPossible(boolean possible, String expectedResult);

  void hideHighlighter();

  void setHighlighting(RelativeRectangle rectangle, int type);
}

// Stand-in for the host platform's ContextMenuPopupHandler: gives the action group of an editor's context menu.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.editor.event.EditorMouseEvent;

public abstract class ContextMenuPopupHandler {
  public abstract ActionGroup getActionGroup(EditorMouseEvent event);
}

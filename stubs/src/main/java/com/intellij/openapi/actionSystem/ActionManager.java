// Stand-in for the host platform's ActionManager: the registry of actions by id (those the plug-in descriptor registers and the host's own).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.impl.ActionManagerImpl;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.event.InputEvent;

public abstract class ActionManager {
  public static ActionManager getInstance() {
    return ActionManagerImpl.getInstance();
  }

  public abstract AnAction getAction(String id);

  public abstract String getId(AnAction action);

  public abstract void registerAction(String id, AnAction action);

  public abstract void unregisterAction(String id);

  public abstract void replaceAction(String id, AnAction action);

  public abstract ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal);

  /** Updates the action with a context of the given component and performs it when it is enabled. */
  public abstract void tryToExecute(AnAction action, InputEvent inputEvent, Component contextComponent, String place, boolean now);
}

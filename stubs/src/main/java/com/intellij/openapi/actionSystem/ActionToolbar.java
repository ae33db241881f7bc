// Stand-in for the host platform's ActionToolbar: a row of buttons for an action group.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.util.List;

public interface ActionToolbar {
  JComponent getComponent();

  JComponent getTargetComponent();

  void setTargetComponent(JComponent component);

  void updateActionsImmediately();

  List<AnAction> getActions();

  /** The toolbar the component sits in, or null. */
  static ActionToolbar findToolbarBy(Component component) {
    Component c = component;
    while (c != null && !(c instanceof ActionToolbar)) c = c.getParent();
    return (ActionToolbar) c;
  }

  /** The data context of the toolbar's target component when the component sits in a toolbar, else the component's own. */
  static DataContext getDataContextFor(Component component) {
    ActionToolbar toolbar = findToolbarBy(component);
    Component target = toolbar != null && toolbar.getTargetComponent() != null ? toolbar.getTargetComponent() : component;
    return DataManager.getInstance().getDataContext(target);
  }
}

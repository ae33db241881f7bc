// Stand-in for the host platform's ActionToolbarImpl: a panel with one button per action of the group (custom components where the action makes its own).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private final String place;
  private final ActionGroup group;
  private final boolean horizontal;
  private final Map<AnAction, Component> components = new LinkedHashMap<>();
  private JComponent targetComponent;

  public ActionToolbarImpl(String place, ActionGroup group, boolean horizontal) {
    this.place = place;
    this.group = group;
    this.horizontal = horizontal;
    setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    rebuild();
  }

  public String getPlace() {
    return place;
  }

  public ActionGroup getActionGroup() {
    return group;
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public JComponent getTargetComponent() {
    return targetComponent;
  }

  @Override
  public void setTargetComponent(JComponent component) {
    targetComponent = component;
    updateActionsImmediately();
  }

  @Override
  public List<AnAction> getActions() {
    return new ArrayList<>(components.keySet());
  }

  @Override
  public void updateActionsImmediately() {
    // Only the components built in the constructor are updated, so children added to or removed
    // from the group later never show, whereas the host's toolbar asks the group for its children
    // again and rebuilds.
    for (Map.Entry<AnAction, Component> entry : components.entrySet()) {
      AnAction action = entry.getKey();
      if (action instanceof Separator) continue;
      AnActionEvent event = event(action);
      ActionUtil.lastUpdateAndCheckDumb(action, event, true);
      Component component = entry.getValue();
      component.setEnabled(event.getPresentation().isEnabled());
      component.setVisible(event.getPresentation().isVisible());
      if (component instanceof JButton button && !(action instanceof CustomComponentAction)) {
        button.setIcon(event.getPresentation().getIcon());
        button.setToolTipText(event.getPresentation().getText());
      }
    }
  }

  private void rebuild() {
    removeAll();
    components.clear();
    for (AnAction action : group.getChildren(null)) {
      add(action);
    }
    updateActionsImmediately();
  }

  private void add(AnAction action) {
    Component component;
    if (action instanceof Separator) {
      component = new JSeparator(horizontal ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
    } else if (action instanceof CustomComponentAction custom) {
      component = custom.createCustomComponent(action.getTemplatePresentation().clone(), place);
    } else {
      JButton button = new JButton(action.getTemplatePresentation().getIcon());
      if (action.getTemplatePresentation().getIcon() == null || action.displayTextInToolbar()) {
        button.setText(action.getTemplatePresentation().getText());
      }
      button.setToolTipText(action.getTemplatePresentation().getText());
      button.addActionListener(e -> {
        AnActionEvent event = event(action);
        // A popup group's button shows the group's actions in a popup to choose from.
        if (action instanceof ActionGroup popupGroup && popupGroup.isPopup()) {
          if (ActionUtil.lastUpdateAndCheckDumb(action, event, true)) {
            com.intellij.openapi.ui.popup.JBPopupFactory.getInstance()
              .createActionGroupPopup(event.getPresentation().getText(), popupGroup, event.getDataContext(), null, true)
              .showUnderneathOf(button);
          }
        }
        else if (ActionUtil.lastUpdateAndCheckDumb(action, event, true)) {
          action.actionPerformed(event);
        }
        updateActionsImmediately();
      });
      component = button;
    }
    components.put(action, component);
    super.add(component);
  }

  private AnActionEvent event(AnAction action) {
    return AnActionEvent.createEvent(action, ActionToolbar.getDataContextFor(this), null, place, ActionUiKind.TOOLBAR, null);
  }
}

// Stand-in for the host platform's ActionGroup: an action that holds child actions (a menu, a popup or a toolbar section).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ActionGroup extends AnAction {
  public static final ActionGroup EMPTY_GROUP = new ActionGroup() {
    @Override
    public AnAction[] getChildren(AnActionEvent e) {
      return EMPTY_ARRAY;
    }
  };

  public ActionGroup() {
  }

  public ActionGroup(String text, boolean popup) {
    super(text);
    setPopup(popup);
  }

  public ActionGroup(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public ActionGroup(Supplier<String> text, boolean popup) {
    super(text);
    setPopup(popup);
  }

  public abstract AnAction[] getChildren(AnActionEvent e);

  public boolean isPopup() {
    return getTemplatePresentation().isPopupGroup();
  }

  public void setPopup(boolean popup) {
    getTemplatePresentation().setPopupGroup(popup);
  }

  /** A group does nothing when performed; its children do. */
  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}

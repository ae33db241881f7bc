// Stand-in for the host platform's AccessibleContextDelegateWithContextMenu: an accessible context that forwards to another and can show a context menu.
package com.intellij.util.ui.accessibility;

import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;
import java.awt.Container;
import java.util.Locale;

/**
 * Forwards name, role, states, index, children and locale to the wrapped context. The parent comes
 * from getDelegateParent(), and is null unless it is Accessible. Action 0 shows the context menu;
 * other indexes give false or null.
 */
public abstract class AccessibleContextDelegateWithContextMenu extends AccessibleContext implements AccessibleAction {
  private final AccessibleContext context;

  public AccessibleContextDelegateWithContextMenu(AccessibleContext context) {
    this.context = context;
  }

  protected abstract void doShowContextMenu();

  protected abstract Container getDelegateParent();

  @Override public String getAccessibleName() { return context.getAccessibleName(); }
  @Override public String getAccessibleDescription() { return context.getAccessibleDescription(); }
  @Override public AccessibleRole getAccessibleRole() { return context.getAccessibleRole(); }
  @Override public AccessibleStateSet getAccessibleStateSet() { return context.getAccessibleStateSet(); }
  @Override public int getAccessibleIndexInParent() { return context.getAccessibleIndexInParent(); }
  @Override public int getAccessibleChildrenCount() { return context.getAccessibleChildrenCount(); }
  @Override public javax.accessibility.Accessible getAccessibleChild(int i) { return context.getAccessibleChild(i); }
  @Override public Locale getLocale() { return context.getLocale(); }

  @Override
  public javax.accessibility.Accessible getAccessibleParent() {
    Container parent = getDelegateParent();
    return parent instanceof javax.accessibility.Accessible accessible ? accessible : null;
  }

  @Override public AccessibleAction getAccessibleAction() { return this; }
  @Override public int getAccessibleActionCount() { return 1; }
  @Override public String getAccessibleActionDescription(int i) { return i == 0 ? "toggle context menu" : null; }

  @Override
  public boolean doAccessibleAction(int i) {
    if (i != 0) return false;
    doShowContextMenu();
    return true;
  }
}

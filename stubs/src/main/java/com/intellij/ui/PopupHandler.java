// Stand-in for the host platform's PopupHandler: shows an action group as a context menu on right click.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class PopupHandler extends MouseAdapter {
  /** Client property: the place of the context menu installed on a component. */
  public static final String PLACE = "PopupHandler.place";

  public abstract void invokePopup(java.awt.Component component, int x, int y);

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  public static PopupHandler installPopupMenu(JComponent component, ActionGroup group, String place) {
    PopupHandler handler = new PopupHandler() {
      @Override
      public void invokePopup(java.awt.Component c, int x, int y) {
        DataContext context = DataManager.getInstance().getDataContext(c);
        // On each trigger this builds a plain Swing JPopupMenu from the group, whereas the
        // platform shows the popup through an action popup menu made by ActionManager.
        JPopupMenu menu = new JPopupMenu();
        fill(menu, group, context, place);
        menu.show(c, x, y);
      }
    };
    component.addMouseListener(handler);
    // The host's gestures find the context menu of a component here.
    component.putClientProperty(PopupHandler.class, group);
    component.putClientProperty(PLACE, place);
    return handler;
  }

  /** Adds the group's visible children to the menu; popup groups become sub-menus. */
  static void fill(JComponent menu, ActionGroup group, DataContext context, String place) {
    AnActionEvent groupEvent = AnActionEvent.createEvent(group, context, null, place, ActionUiKind.POPUP, null);
    for (AnAction action : group.getChildren(groupEvent)) {
      if (action instanceof Separator) {
        if (menu instanceof JPopupMenu popup) popup.addSeparator();
        else if (menu instanceof JMenu sub) sub.addSeparator();
        continue;
      }
      AnActionEvent event = AnActionEvent.createEvent(action, context, null, place, ActionUiKind.POPUP, null);
      ActionUtil.lastUpdateAndCheckDumb(action, event, false);
      if (!event.getPresentation().isVisible()) continue;
      if (action instanceof ActionGroup sub) {
        if (sub.isPopup()) {
          JMenu subMenu = new JMenu(event.getPresentation().getText());
          fill(subMenu, sub, context, place);
          menu.add(subMenu);
        } else {
          fill(menu, sub, context, place);
        }
        continue;
      }
      JMenuItem item = new JMenuItem(event.getPresentation().getText(), event.getPresentation().getIcon());
      item.setEnabled(event.getPresentation().isEnabled());
      item.addActionListener(e -> action.actionPerformed(
        AnActionEvent.createEvent(action, context, null, place, ActionUiKind.POPUP, null)));
      menu.add(item);
    }
  }
}

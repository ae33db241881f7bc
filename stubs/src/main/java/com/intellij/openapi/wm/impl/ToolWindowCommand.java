// Stand-in for the user's gestures on tool windows in the start: "window" lists them; "window ID" shows one, as the host's
// View > Tool Windows menu does; "window ID hide" hides it; "window ID BUTTON" clicks a button of its title bar (an action's
// text), its gear menu ("gear", a popup to pick from with "select") or a button of a tab (as "window" names it).
package com.intellij.openapi.wm.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabAction;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManagerImpl;
import host.Command;
import host.HostProject;

import javax.swing.JButton;
import java.awt.Component;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final class ToolWindowCommand implements Command {
  @Override
  public String name() {
    return "window";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    ToolWindowManagerImpl manager = ToolWindowManagerImpl.getInstance(project);
    ToolWindowImpl toolWindow = null;
    for (ToolWindow candidate : manager.getToolWindows()) {
      String id = candidate.getId();
      if ((args.equals(id) || args.startsWith(id + " ")) && (toolWindow == null || id.length() > toolWindow.getId().length())) {
        toolWindow = (ToolWindowImpl)candidate;
      }
    }
    if (toolWindow == null) {
      if (!args.isEmpty()) out.println("No tool window '" + args + "'.");
      for (ToolWindow shown : manager.getToolWindows()) describe((ToolWindowImpl)shown, out);
      return;
    }
    String button = args.substring(toolWindow.getId().length()).strip();
    if (button.isEmpty()) toolWindow.activate(null);
    else if (button.equals("hide")) toolWindow.hide();
    else if (button.equals("gear") && toolWindow.getAdditionalGearActions() != null) {
      JBPopupFactory.getInstance().createActionGroupPopup(null, toolWindow.getAdditionalGearActions(),
                                                          DataManager.getInstance().getDataContext(toolWindow.getComponent()), null, true)
        .showInCenterOf(toolWindow.getComponent());
      out.println("The gear menu is open.");
      return;
    }
    else if (!click(toolWindow, button, out)) {
      out.println("No button '" + button + "' on tool window '" + toolWindow.getId() + "'.");
    }
    describe(toolWindow, out);
  }

  /** Clicks the title bar button showing that text, or the shown tab button of that name; false when there is none. */
  private static boolean click(ToolWindowImpl toolWindow, String name, PrintStream out) {
    if (toolWindow.getTitleToolbar() != null) {
      // As the host does now and then, the toolbar first updates its buttons.
      toolWindow.getTitleToolbar().updateActionsImmediately();
      for (Component component : toolWindow.getTitleToolbar().getComponents()) {
        if (component instanceof JButton titleButton && component.isVisible() && name.equals(titleButton.getToolTipText())) {
          titleButton.doClick();
          out.println(titleButton.isEnabled() ? "Clicked '" + name + "'." : "'" + name + "' is disabled.");
          return true;
        }
      }
    }
    ContentManagerImpl contents = (ContentManagerImpl)toolWindow.getContentManagerIfCreated();
    for (Content content : contents == null ? new Content[0] : contents.getContents()) {
      for (ContentTabAction tabAction : contents.getTabActions(content)) {
        if (tabAction.getAvailable() && tabAction.getClass().getSimpleName().equals(name)) {
          tabAction.runAction();
          out.println("Clicked '" + name + "' on tab '" + content.getDisplayName() + "'.");
          return true;
        }
      }
    }
    return false;
  }

  /**
   * One line a tool window: its side, whether it is shown, its tabs with their buttons, its title bar buttons and gear menu,
   * and whether it is the active one.
   */
  private static void describe(ToolWindowImpl toolWindow, PrintStream out) {
    List<String> tabs = new ArrayList<>();
    ContentManagerImpl contents = (ContentManagerImpl)toolWindow.getContentManagerIfCreated();
    for (Content content : contents == null ? new Content[0] : contents.getContents()) {
      List<String> buttons = new ArrayList<>();
      for (ContentTabAction tabAction : contents.getTabActions(content)) {
        if (tabAction.getAvailable()) buttons.add(tabAction.getClass().getSimpleName());
      }
      tabs.add("'" + content.getDisplayName() + "'" + (buttons.isEmpty() ? "" : " " + buttons));
    }
    List<String> title = new ArrayList<>();
    if (toolWindow.getTitleToolbar() != null) {
      for (Component component : toolWindow.getTitleToolbar().getComponents()) {
        if (component instanceof JButton titleButton && component.isVisible()) title.add(titleButton.getToolTipText());
      }
    }
    List<String> gear = new ArrayList<>();
    if (toolWindow.getAdditionalGearActions() != null) {
      for (AnAction action : toolWindow.getAdditionalGearActions().getChildren(null)) {
        if (!(action instanceof Separator)) gear.add(action.getTemplateText() != null ? action.getTemplateText() : action.getClass().getSimpleName());
      }
    }
    out.println("Tool window '" + toolWindow.getId() + "' (" + toolWindow.getAnchor() + ", " + (toolWindow.isVisible() ? "shown" : "hidden")
                + "): tabs " + tabs + ", title bar " + title + ", gear menu " + gear + (toolWindow.isActive() ? ", active" : ""));
  }
}

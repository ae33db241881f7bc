// Stand-in for the host platform's ActionManagerImpl: keeps the registered actions by id; the host's own, then the plug-in descriptor's actions are registered at start.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import host.Extensions;
import host.PluginDescriptor;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionManagerImpl extends ActionManager {
  private static volatile ActionManagerImpl instance;
  private final Map<String, AnAction> actions = new LinkedHashMap<>();

  public static ActionManager getInstance() {
    if (instance == null) {
      synchronized (ActionManagerImpl.class) {
        if (instance == null) {
          ActionManagerImpl manager = new ActionManagerImpl();
          instance = manager;
          manager.loadDescriptorActions();
        }
      }
    }
    return instance;
  }

  /** Registers the actions and groups of the plug-in descriptor, fills the groups, then lets the customizers adjust them. */
  private void loadDescriptorActions() {
    // The host's own actions and those of its bundled Markdown plug-in come first: the plug-in's customizers may replace them.
    actions.put("NewProject", new com.intellij.ide.actions.NewProjectAction(true));
    actions.put("NewDirectoryProject", new com.intellij.ide.actions.NewProjectAction(false));
    actions.put("Markdown.GenerateTableOfContents", new org.intellij.plugins.markdown.ui.actions.TableOfContentsAction());
    actions.put("org.intellij.plugins.markdown.ui.actions.styling.InsertImageAction",
                new org.intellij.plugins.markdown.ui.actions.styling.InsertImageAction());
    PluginDescriptor descriptor = PluginDescriptor.get();
    for (PluginDescriptor.Element element : descriptor.actions()) {
      AnAction action = create(element, null);
      if (action != null) actions.put(element.attr("id"), action);
    }
    for (PluginDescriptor.Element element : descriptor.groups()) {
      AnAction group = create(element, DefaultActionGroup.class.getName());
      if (group instanceof ActionGroup g && "true".equals(element.attr("popup"))) g.setPopup(true);
      if (group != null && element.attr("id") != null) actions.put(element.attr("id"), group);
    }
    for (PluginDescriptor.Element element : descriptor.groups()) {
      if (!(actions.get(element.attr("id")) instanceof DefaultActionGroup group)) continue;
      for (PluginDescriptor.Element child : element.children()) {
        switch (child.tag()) {
          case "action", "group" -> addChild(group, actions.get(child.attr("id")));
          case "reference" -> addChild(group, actions.get(child.attr("ref") != null ? child.attr("ref") : child.attr("id")));
          case "separator" -> group.add(Separator.create(child.attr("text")));
          default -> { }
        }
      }
    }
    for (PluginDescriptor.Element element : descriptor.actions()) addToGroups(element);
    for (PluginDescriptor.Element element : descriptor.groups()) addToGroups(element);
    for (Object customizer : Extensions.instances("com.intellij.actionConfigurationCustomizer")) {
      if (customizer instanceof ActionConfigurationCustomizer c) c.customize(this);
    }
  }

  private void addToGroups(PluginDescriptor.Element element) {
    AnAction action = actions.get(element.attr("id"));
    for (PluginDescriptor.Element addTo : element.children("add-to-group")) {
      if (actions.get(addTo.attr("group-id")) instanceof DefaultActionGroup group && action != null) {
        // Only the anchor first is honoured here: last, before and after all append at the end,
        // whereas the host puts before and after next to the action named by relative-to-action.
        if ("first".equals(addTo.attr("anchor"))) {
          AnAction[] old = group.getChildActionsOrStubs();
          group.removeAll();
          group.add(action);
          group.addAll(old);
        } else {
          group.add(action);
        }
      }
    }
  }

  private static void addChild(DefaultActionGroup group, AnAction child) {
    if (child != null) group.add(child);
  }

  /** The descriptor bundle's text "action.ID.KIND" (or "group.ID.KIND") of an action or group, or null. */
  private static String bundleText(PluginDescriptor.Element element, String kind) {
    String bundle = PluginDescriptor.get().resourceBundle();
    if (bundle == null || element.attr("id") == null) return null;
    try {
      return java.util.ResourceBundle.getBundle(bundle, java.util.Locale.getDefault(), ActionManagerImpl.class.getClassLoader())
        .getString(element.tag() + "." + element.attr("id") + "." + kind);
    } catch (java.util.MissingResourceException e) {
      return null;
    }
  }

  private static AnAction create(PluginDescriptor.Element element, String defaultClass) {
    String className = element.attr("class") != null ? element.attr("class") : defaultClass;
    if (className == null) return null;
    try {
      AnAction action = (AnAction) Extensions.create(className, ApplicationManager.getApplication());
      Presentation presentation = action.getTemplatePresentation();
      // Only text and description are applied, from the attributes or else the bundle; icon,
      // keyboard-shortcut and other attributes are ignored in this stub, while the host applies
      // them too.
      if (element.attr("text") != null) presentation.setText(element.attr("text"));
      else if (bundleText(element, "text") != null) presentation.setText(bundleText(element, "text"));
      if (element.attr("description") != null) presentation.setDescription(element.attr("description"));
      else if (bundleText(element, "description") != null) presentation.setDescription(bundleText(element, "description"));
      return action;
    } catch (Throwable e) {
      Logger.getInstance(ActionManagerImpl.class).warn("Cannot create action " + element.attr("id") + " (" + className + "): " + e);
      return null;
    }
  }

  @Override
  public synchronized AnAction getAction(String id) {
    return actions.get(id);
  }

  @Override
  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
      if (entry.getValue() == action) return entry.getKey();
    }
    return null;
  }

  public synchronized List<String> getActionIds() {
    return new ArrayList<>(actions.keySet());
  }

  @Override
  public synchronized void registerAction(String id, AnAction action) {
    if (actions.containsKey(id)) throw new IllegalStateException("Action id is already registered: " + id);
    actions.put(id, action);
  }

  @Override
  public synchronized void unregisterAction(String id) {
    actions.remove(id);
  }

  @Override
  public synchronized void replaceAction(String id, AnAction action) {
    actions.put(id, action);
  }

  @Override
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    return new ActionToolbarImpl(place, group, horizontal);
  }

  @Override
  public void tryToExecute(AnAction action, InputEvent inputEvent, Component contextComponent, String place, boolean now) {
    // The now flag is ignored and nothing is returned: the action runs at once on the calling
    // thread, whereas the host returns an ActionCallback and defers the run when now is false.
    if (action == null) return;
    DataContext context = contextComponent != null
                          ? DataManager.getInstance().getDataContext(contextComponent)
                          : DataManager.getInstance().getDataContext();
    AnActionEvent event = AnActionEvent.createEvent(action, context, null, place == null ? "unknown" : place,
                                                    ActionUiKind.NONE, inputEvent);
    if (ActionUtil.lastUpdateAndCheckDumb(action, event, true)) {
      action.actionPerformed(event);
    }
  }
}

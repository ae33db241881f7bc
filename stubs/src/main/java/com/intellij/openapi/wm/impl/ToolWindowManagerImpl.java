// Stand-in for the host platform's ToolWindowManagerImpl: registers the project's tool windows from the plug-in descriptor (and
// the host's "Project" view) and shows each in its own window; the sides and first visibility come from the registered default
// layouts, and which windows are shown is kept in the settings folder. The active one is the one activated or clicked in last.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowBalloonShowOptions;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ex.ToolWindowManagerEx;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.toolWindow.DefaultToolWindowLayoutBuilder;
import com.intellij.toolWindow.DefaultToolWindowLayoutExtension;
import host.Extensions;
import host.PluginDescriptor;
import host.Settings;

import javax.swing.SwingUtilities;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@State(name = "ToolWindowLayout")
public class ToolWindowManagerImpl extends ToolWindowManagerEx implements PersistentStateComponent<ToolWindowManagerImpl.Layout> {
  private static final Key<ToolWindowManagerImpl> KEY = Key.create("ToolWindowManagerImpl");
  private static final Logger LOG = Logger.getInstance(ToolWindowManagerImpl.class);

  private final Project project;
  private final Map<String, ToolWindowImpl> toolWindows = new LinkedHashMap<>();
  private final DefaultToolWindowLayoutBuilder defaultLayout = new DefaultToolWindowLayoutBuilder();
  private Layout layout = new Layout();
  private ToolWindowImpl active;
  private javax.swing.JTree clicked;

  /** Which tool windows are shown, by id, as saved in the settings folder. */
  public static final class Layout {
    public Map<String, Boolean> shown = new LinkedHashMap<>();
  }

  private ToolWindowManagerImpl(Project project) {
    this.project = project;
  }

  public static ToolWindowManagerImpl getInstance(Project project) {
    synchronized (KEY) {
      ToolWindowManagerImpl manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new ToolWindowManagerImpl(project);
        project.putUserData(KEY, manager);
        manager.registerDescriptorToolWindows();
      }
      return manager;
    }
  }

  public Project getProject() {
    return project;
  }

  /**
   * Registers the descriptor's tool windows whose factories are applicable and available for the project, on the sides the
   * default layout gives.
   */
  private void registerDescriptorToolWindows() {
    for (Object extension : Extensions.instances("com.intellij.defaultToolWindowLayout")) {
      if (extension instanceof DefaultToolWindowLayoutExtension layoutExtension) layoutExtension.buildV2Layout(defaultLayout);
    }
    Settings.load(this, project);
    List<String> ids = new ArrayList<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.toolWindow")) {
      String id = element.attr("id");
      try {
        ToolWindowFactory factory = (ToolWindowFactory) Extensions.create(element.attr("factoryClass"), project);
        if (!factory.isApplicable(project) || !factory.shouldBeAvailable(project)) continue;
        ToolWindowAnchor anchor = side(id) != null ? side(id)
                                  : element.attr("anchor") != null ? ToolWindowAnchor.fromText(element.attr("anchor")) : factory.getAnchor();
        ToolWindowImpl toolWindow = new ToolWindowImpl(this, id, anchor == null ? ToolWindowAnchor.LEFT : anchor, factory.getIcon(), factory);
        factory.init(toolWindow);
        toolWindows.put(id, toolWindow);
        ids.add(id);
      } catch (Throwable e) {
        LOG.warn("Cannot register tool window " + id + ": " + e);
      }
    }
    // The host's own Project tool window (the project view), on the left.
    String project = com.intellij.ide.projectView.impl.ProjectViewToolWindowFactory.ID;
    toolWindows.put(project, new ToolWindowImpl(this, project, side(project) != null ? side(project) : ToolWindowAnchor.LEFT, null,
                                                new com.intellij.ide.projectView.impl.ProjectViewToolWindowFactory()));
    ids.add(project);
    publisher().toolWindowsRegistered(ids, this);
  }

  /**
   * Once the project is set up (its startup activities have run), shows the tool windows that were shown when it was last
   * open; the first time, those the default layout shows.
   */
  public void showRemembered() {
    for (ToolWindow toolWindow : getToolWindows()) {
      if (isRemembered(toolWindow.getId())) toolWindow.show();
    }
  }

  private boolean isRemembered(String id) {
    var placed = placed(id);
    return layout.shown.getOrDefault(id, placed != null && placed.isVisible());
  }

  /** The side the default layout puts a tool window on, or null. */
  private ToolWindowAnchor side(String id) {
    if (defaultLayout.getLeft().getEntries().containsKey(id)) return ToolWindowAnchor.LEFT;
    if (defaultLayout.getRight().getEntries().containsKey(id)) return ToolWindowAnchor.RIGHT;
    if (defaultLayout.getBottom().getEntries().containsKey(id)) return ToolWindowAnchor.BOTTOM;
    return null;
  }

  /** The default layout's entry of a tool window (its share of the frame and first visibility), or null. */
  DefaultToolWindowLayoutBuilder.ToolWindowDescriptor placed(String id) {
    for (var side : List.of(defaultLayout.getLeft(), defaultLayout.getRight(), defaultLayout.getBottom())) {
      if (side.getEntries().containsKey(id)) return side.getEntries().get(id);
    }
    return null;
  }

  /** Remembers in the settings folder whether a tool window is shown. */
  void shownChanged(String id, boolean shown) {
    layout.shown.put(id, shown);
    Settings.save(this, project);
  }

  @Override
  public Layout getState() {
    return layout;
  }

  @Override
  public void loadState(Layout state) {
    layout = state;
  }

  ToolWindowManagerListener publisher() {
    return project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC);
  }

  @Override
  public synchronized ToolWindow getToolWindow(String id) {
    return toolWindows.get(id);
  }

  @Override
  public synchronized String[] getToolWindowIds() {
    return toolWindows.keySet().toArray(new String[0]);
  }

  public synchronized List<ToolWindow> getToolWindows() {
    return new ArrayList<>(toolWindows.values());
  }

  @Override
  public ToolWindow registerToolWindow(RegisterToolWindowTask task) {
    ToolWindowAnchor anchor = side(task.getId()) != null ? side(task.getId()) : task.getAnchor();
    ToolWindowImpl toolWindow = new ToolWindowImpl(this, task.getId(), anchor, task.getIcon(), task.getContentFactory());
    synchronized (this) {
      toolWindows.put(task.getId(), toolWindow);
    }
    publisher().toolWindowsRegistered(List.of(task.getId()), this);
    if (isRemembered(task.getId())) toolWindow.show();
    return toolWindow;
  }

  /** Shows and focuses the tool window, then runs the task. */
  public void activateToolWindow(String id, Runnable runnable, boolean autoFocusContents, ToolWindowEventSource source) {
    ToolWindow toolWindow = getToolWindow(id);
    if (toolWindow != null) toolWindow.activate(runnable);
  }

  /** Where a request to show a tool window comes from. */
  public enum ToolWindowEventSource { StripeButton, ToolWindowHeader, ActivateActionMenu, InspectionsWidget }

  @Override
  public void unregisterToolWindow(String id) {
    ToolWindowImpl toolWindow;
    synchronized (this) {
      toolWindow = toolWindows.remove(id);
    }
    if (toolWindow != null) toolWindow.dispose();
  }

  @Override
  public void invokeLater(Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(runnable);
  }

  @Override
  public String getActiveToolWindowId() {
    for (ToolWindowImpl toolWindow : toolWindows.values()) if (toolWindow.isActive()) return toolWindow.getId();
    return null;
  }

  /** Whether the tool window is the one the user activated or clicked in last. */
  boolean isActive(ToolWindowImpl toolWindow) {
    return active == toolWindow;
  }

  void activated(ToolWindowImpl toolWindow) {
    active = toolWindow;
  }

  /**
   * A click in a tree of a tool window (on a node, or to open its context menu): the tree keeps the focus and its tool window
   * becomes the active one.
   */
  public void clickedIn(javax.swing.JTree tree) {
    clicked = tree;
    for (ToolWindow toolWindow : getToolWindows()) {
      if (SwingUtilities.isDescendingFrom(tree, toolWindow.getComponent())) active = (ToolWindowImpl) toolWindow;
    }
  }

  /** The tree of the tool windows clicked in last, while it is shown and holds a selection; else null. */
  public javax.swing.JTree clickedTree() {
    return clicked != null && clicked.isShowing() && clicked.getSelectionCount() > 0 ? clicked : null;
  }

  @Override
  public void notifyByBalloon(ToolWindowBalloonShowOptions options) {
    System.err.println("[balloon " + options.getToolWindowId() + " " + options.getType() + "] " + options.getHtmlBody());
  }
}

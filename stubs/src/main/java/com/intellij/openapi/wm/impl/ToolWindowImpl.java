// Stand-in for the host platform's tool window implementation: a plain frame with the tool window's tabs; its content is made by its factory on first show.
package com.intellij.openapi.wm.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowContentUiType;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerImpl;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

public class ToolWindowImpl implements ToolWindowEx {
  private final ToolWindowManagerImpl manager;
  private final String id;
  private final ToolWindowAnchor anchor;
  private final ToolWindowFactory factory;
  private final Disposable disposable;
  private final JPanel component = new JPanel(new BorderLayout());
  private ContentManagerImpl contentManager;
  private JFrame frame;
  private Icon icon;
  private String title;
  private String stripeTitle;
  private boolean available = true;
  private boolean disposed;
  private ActionGroup gearActions;
  private ActionToolbarImpl titleToolbar;

  ToolWindowImpl(ToolWindowManagerImpl manager, String id, ToolWindowAnchor anchor, Icon icon, ToolWindowFactory factory) {
    this.manager = manager;
    this.id = id;
    this.anchor = anchor;
    this.icon = icon;
    this.factory = factory;
    this.title = id;
    this.stripeTitle = id;
    this.disposable = Disposer.newDisposable("ToolWindow " + id);
    Project project = manager.getProject();
    DataManager.registerDataProvider(component, dataId -> CommonDataKeys.PROJECT.is(dataId) ? project : null);
  }

  @Override public String getId() { return id; }
  @Override public Project getProject() { return manager.getProject(); }
  @Override public JComponent getComponent() { return component; }

  @Override
  public synchronized ContentManager getContentManager() {
    if (contentManager == null) {
      contentManager = new ContentManagerImpl();
      component.add(contentManager.getComponent(), BorderLayout.CENTER);
      if (factory != null) factory.createToolWindowContent(getProject(), this);
    }
    return contentManager;
  }

  @Override public synchronized ContentManager getContentManagerIfCreated() { return contentManager; }

  @Override public boolean isVisible() { return frame != null && frame.isVisible(); }
  @Override public boolean isActive() { return isVisible() && manager.isActive(this); }
  @Override public boolean isAvailable() { return available; }
  /**
   * Only the flag changes here, and show and activate still open the window; the platform also
   * hides the window and its stripe button when it is made unavailable.
   */
  @Override public void setAvailable(boolean available) { this.available = available; }

  @Override
  public void show() {
    show(null);
  }

  /** Creates the content on first show and opens the tool window in a frame of its own. */
  @Override
  public void show(Runnable runnable) {
    getContentManager();
    if (frame == null) {
      frame = new JFrame(title);
      frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
      frame.setContentPane(component);
      // As wide as the default layout's share of the screen, when it gives one.
      var placed = manager.placed(id);
      int width = placed == null ? 400 : (int)(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width * placed.getWeight());
      frame.setSize(new Dimension(Math.max(width, 200), 600));
      // Placed at its side of the screen, so the windows of both sides are seen together.
      if (anchor == ToolWindowAnchor.RIGHT) {
        frame.setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width - frame.getWidth(), 0);
      }
      else if (anchor == ToolWindowAnchor.BOTTOM) {
        frame.setLocation(0, java.awt.Toolkit.getDefaultToolkit().getScreenSize().height - frame.getHeight());
      }
      frame.addWindowListener(new java.awt.event.WindowAdapter() {
        @Override
        public void windowClosing(java.awt.event.WindowEvent e) {
          manager.shownChanged(id, false);
          manager.publisher().stateChanged(manager, ToolWindowManagerListener.ToolWindowManagerEventType.HideToolWindow);
        }
      });
    }
    frame.setVisible(true);
    manager.shownChanged(id, true);
    manager.publisher().toolWindowShown(this);
    manager.publisher().stateChanged(manager, ToolWindowManagerListener.ToolWindowManagerEventType.ShowToolWindow);
    if (runnable != null) runnable.run();
  }

  @Override
  public void hide() {
    hide(null);
  }

  @Override
  public void hide(Runnable runnable) {
    if (frame != null) frame.setVisible(false);
    manager.shownChanged(id, false);
    manager.publisher().stateChanged(manager, ToolWindowManagerListener.ToolWindowManagerEventType.HideToolWindow);
    if (runnable != null) runnable.run();
  }

  @Override
  public void activate(Runnable runnable) {
    manager.activated(this);
    show(runnable);
    if (frame != null) frame.toFront();
  }

  @Override public boolean isDisposed() { return disposed; }
  @Override public Disposable getDisposable() { return disposable; }
  @Override public ToolWindowAnchor getAnchor() { return anchor; }
  @Override public Icon getIcon() { return icon; }
  @Override public void setIcon(Icon icon) { this.icon = icon; }
  @Override public String getTitle() { return title; }

  @Override
  public void setTitle(String title) {
    this.title = title;
    if (frame != null) frame.setTitle(title);
  }

  @Override public String getStripeTitle() { return stripeTitle; }
  @Override public void setStripeTitle(String title) { stripeTitle = title; }

  /** Shows the title actions as a toolbar above the tabs. */
  @Override
  public void setTitleActions(List<? extends AnAction> actions) {
    ActionToolbarImpl toolbar = new ActionToolbarImpl("ToolwindowTitle", new DefaultActionGroup(List.copyOf(actions)), true);
    toolbar.setTargetComponent(component);
    component.add(toolbar, BorderLayout.NORTH);
    titleToolbar = toolbar;
  }

  public ActionToolbarImpl getTitleToolbar() {
    return titleToolbar;
  }

  @Override public void setAdditionalGearActions(ActionGroup actions) { gearActions = actions; }

  public ActionGroup getAdditionalGearActions() {
    return gearActions;
  }

  /**
   * The type is ignored, so the tabs always look the same; the platform switches the tab header
   * between tabs and a combo box.
   */
  @Override public void setDefaultContentUiType(ToolWindowContentUiType type) { }
  /**
   * The type is ignored and the callback runs at once; the platform changes the header before it
   * runs the callback.
   */
  @Override public void setContentUiType(ToolWindowContentUiType type, Runnable runnable) {
    if (runnable != null) runnable.run();
  }

  @Override
  public void stretchWidth(int value) {
    if (frame != null) frame.setSize(frame.getWidth() + value, frame.getHeight());
  }

  @Override
  public void stretchHeight(int value) {
    if (frame != null) frame.setSize(frame.getWidth(), frame.getHeight() + value);
  }

  void dispose() {
    disposed = true;
    if (frame != null) frame.dispose();
    Disposer.dispose(disposable);
  }
}

// Stand-in for the host platform's ToolWindow: a side window of the frame holding tabs (contents).
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.ContentManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.List;

public interface ToolWindow {
  /** Put on a tab (content) with true to show the tab's icon beside its name. */
  com.intellij.openapi.util.Key<Boolean> SHOW_CONTENT_ICON = com.intellij.openapi.util.Key.create("ToolWindow.SHOW_CONTENT_ICON");

  String getId();

  Project getProject();

  JComponent getComponent();

  ContentManager getContentManager();

  ContentManager getContentManagerIfCreated();

  boolean isVisible();

  boolean isActive();

  boolean isAvailable();

  void setAvailable(boolean available);

  void show();

  void show(Runnable runnable);

  void hide();

  void hide(Runnable runnable);

  void activate(Runnable runnable);

  /** Activates the window; focusing its contents and forcing are not modelled here. */
  default void activate(Runnable runnable, boolean autoFocusContents, boolean forced) {
    activate(runnable);
  }

  boolean isDisposed();

  Disposable getDisposable();

  ToolWindowAnchor getAnchor();

  Icon getIcon();

  void setIcon(Icon icon);

  String getTitle();

  void setTitle(String title);

  String getStripeTitle();

  void setStripeTitle(String title);

  void setTitleActions(List<? extends AnAction> actions);

  void setAdditionalGearActions(ActionGroup actions);

  void setDefaultContentUiType(ToolWindowContentUiType type);

  void setContentUiType(ToolWindowContentUiType type, Runnable runnable);
}

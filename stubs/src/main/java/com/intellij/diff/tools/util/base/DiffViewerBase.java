// Stand-in for the host platform's DiffViewerBase: a diff viewer of a request in a context.
package com.intellij.diff.tools.util.base;

import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;
import java.util.List;

public abstract class DiffViewerBase implements FrameDiffTool.DiffViewer {
  protected final DiffContext myContext;
  protected final DiffRequest myRequest;

  protected DiffViewerBase(DiffContext context, DiffRequest request) {
    myContext = context;
    myRequest = request;
  }

  public DiffContext getContext() {
    return myContext;
  }

  public DiffRequest getRequest() {
    return myRequest;
  }

  protected List<AnAction> createToolbarActions() {
    return List.of();
  }

  /**
   * This only gathers toolbar actions, unlike the platform's init, which also starts the diff;
   * subclasses here diff in their constructors.
   */
  @Override
  public FrameDiffTool.ToolbarComponents init() {
    FrameDiffTool.ToolbarComponents components = new FrameDiffTool.ToolbarComponents();
    components.toolbarActions = createToolbarActions();
    components.popupActions = List.of();
    return components;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return getComponent();
  }

  @Override
  public void dispose() {
  }
}

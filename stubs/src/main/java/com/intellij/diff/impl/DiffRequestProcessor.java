// Stand-in for the host platform's DiffRequestProcessor: shows the first request of a chain with the first registered diff tool that can show it, under a toolbar of the viewer's and the context's actions.
package com.intellij.diff.impl;

import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.simple.SimpleDiffViewer;
import com.intellij.diff.tools.util.DiffDataKeys;
import com.intellij.diff.util.DiffUserDataKeysEx;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import host.Extensions;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class DiffRequestProcessor implements DiffEditorViewer {
  private final JPanel panel = new JPanel(new BorderLayout());
  private final ActionToolbar toolbar;
  private final FrameDiffTool.DiffViewer viewer;

  public DiffRequestProcessor(Project project, SimpleDiffRequestChain chain) {
    DiffContext context = new DiffContext() {
      @Override
      public Project getProject() {
        return project;
      }
    };
    chain.copyUserDataTo(context);
    // Only the first request is shown; the platform processor lets the user move through the whole
    // chain.
    DiffRequest request = chain.getRequests().get(0);
    request.onAssigned(true);
    viewer = createViewer(context, request);
    Disposer.register(this, viewer);
    List<AnAction> actions = new ArrayList<>();
    FrameDiffTool.ToolbarComponents components = viewer.init();
    if (components.toolbarActions != null) actions.addAll(components.toolbarActions);
    List<AnAction> contextActions = context.getUserData(DiffUserDataKeysEx.CONTEXT_ACTIONS);
    if (contextActions != null) actions.addAll(contextActions);
    ActionToolbarImpl toolbarImpl = new ActionToolbarImpl("DiffToolbar", new DefaultActionGroup(actions), true);
    toolbarImpl.setTargetComponent(panel);
    toolbar = toolbarImpl;
    panel.add(toolbarImpl, BorderLayout.NORTH);
    panel.add(viewer.getComponent(), BorderLayout.CENTER);
    DataManager.registerDataProvider(panel, dataId -> DiffDataKeys.DIFF_VIEWER.is(dataId) ? viewer
                                                      : CommonDataKeys.PROJECT.is(dataId) ? project : null);
  }

  private static FrameDiffTool.DiffViewer createViewer(DiffContext context, DiffRequest request) {
    for (Object tool : Extensions.instances("com.intellij.diff.DiffTool")) {
      if (tool instanceof FrameDiffTool frameTool && frameTool.canShow(context, request)) return frameTool.createComponent(context, request);
    }
    // With no matching tool this falls back to the side-by-side viewer, where the platform shows
    // an error viewer.
    return new SimpleDiffViewer(context, request);
  }

  public ActionToolbar getToolbar() {
    return toolbar;
  }

  public FrameDiffTool.DiffViewer getActiveViewer() {
    return viewer;
  }

  @Override
  public JComponent getComponent() {
    return panel;
  }

  /**
   * Nothing calls onAssigned(false) here, unlike the platform processor when it stops showing a
   * request.
   */
  @Override
  public void dispose() {
  }
}

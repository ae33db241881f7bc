// Stand-in for the host platform's FrameDiffTool: an extension that shows diff requests it can show, in a viewer component.
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;
import java.util.List;

public interface FrameDiffTool {
  String getName();

  boolean canShow(DiffContext context, DiffRequest request);

  DiffViewer createComponent(DiffContext context, DiffRequest request);

  interface DiffViewer extends Disposable {
    JComponent getComponent();

    JComponent getPreferredFocusedComponent();

    /** Builds the viewer and gives the actions for its toolbar. */
    ToolbarComponents init();
  }

  class ToolbarComponents {
    public List<AnAction> toolbarActions;
    public List<AnAction> popupActions;
  }
}

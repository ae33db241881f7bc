// Stand-in for the host platform's NextDifferenceAction: moves a diff viewer to its next change.
package com.intellij.diff.actions.impl;

import com.intellij.diff.tools.util.DiffDataKeys;
import com.intellij.diff.tools.util.base.TextDiffViewerBase;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class NextDifferenceAction extends AnAction {
  public NextDifferenceAction() {
    super("Next Difference");
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(DiffDataKeys.DIFF_VIEWER) instanceof TextDiffViewerBase);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    // Unlike the platform action, this never moves on to a chain's next file.
    if (e.getData(DiffDataKeys.DIFF_VIEWER) instanceof TextDiffViewerBase viewer) viewer.goToNextChange();
  }
}

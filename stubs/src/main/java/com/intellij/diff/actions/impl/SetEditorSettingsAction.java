// Stand-in for the host platform's SetEditorSettingsAction: the editor options menu of a diff viewer's toolbar.
package com.intellij.diff.actions.impl;

import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class SetEditorSettingsAction extends DefaultActionGroup {
  public SetEditorSettingsAction() {
    super("Editor Settings", true);
  }
}

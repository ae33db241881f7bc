// Stand-in for the host platform's SetEditorSettingsActionGroup: the group of editor options of a diff viewer's toolbar.
package com.intellij.diff.actions.impl;

import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class SetEditorSettingsActionGroup extends DefaultActionGroup {
  public SetEditorSettingsActionGroup() {
    super("Editor Settings", true);
  }
}

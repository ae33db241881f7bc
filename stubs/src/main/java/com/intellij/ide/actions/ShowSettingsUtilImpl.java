// Stand-in for the host platform's ShowSettingsUtilImpl: opens a settings page: "fileTemplates" is the File and Code
// Templates page (the templates dialog); of other pages it names the page (the host's settings dialog is not part of the stand-in).
package com.intellij.ide.actions;

import com.intellij.ide.fileTemplates.ui.ConfigureTemplatesDialog;
import com.intellij.openapi.project.Project;

public final class ShowSettingsUtilImpl {
  public static void showSettingsDialog(Project project, String idToSelect, String filter) {
    if (idToSelect.equals("fileTemplates")) new ConfigureTemplatesDialog(project).show();
    else System.err.println("[settings] open page " + idToSelect + (filter == null || filter.isEmpty() ? "" : " filtered by " + filter));
  }
}

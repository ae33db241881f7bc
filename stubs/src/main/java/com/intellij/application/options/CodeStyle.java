// Stand-in for the host platform's CodeStyle: the code style settings in force for a file (one set per project, with the defaults).
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public final class CodeStyle {
  private static final Key<CodeStyleSettings> KEY = Key.create("CodeStyleSettings");

  public static CodeStyleSettings getSettings(PsiFile file) {
    return getSettings(file.getProject());
  }

  private static CodeStyleSettings getSettings(Project project) {
    synchronized (KEY) {
      CodeStyleSettings settings = project.getUserData(KEY);
      if (settings == null) {
        settings = new CodeStyleSettings();
        project.putUserData(KEY, settings);
      }
      return settings;
    }
  }
}

// Stand-in for the host platform's DaemonCodeAnalyzer: asks for the highlighting of open editors to be redone; their
// passes (fold regions, annotators) run again on the application pool.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public class DaemonCodeAnalyzer {
  private final Project project;

  private DaemonCodeAnalyzer(Project project) {
    this.project = project;
  }

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return new DaemonCodeAnalyzer(project);
  }

  public void restart() {
    for (VirtualFile file : FileEditorManagerEx.getInstanceEx(project).getOpenFiles()) restart(file);
  }

  public void restart(PsiFile file) {
    if (file.getVirtualFile() != null) restart(file.getVirtualFile());
  }

  private void restart(VirtualFile file) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> FileEditorManagerEx.getInstanceEx(project).restartDaemon(file));
  }
}

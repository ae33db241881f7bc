// Stand-in for the host platform's DaemonCodeAnalyzer: asks for a file's highlighting to be redone (nothing is cached
// here, so every request already computes afresh).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer INSTANCE = new DaemonCodeAnalyzer();

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return INSTANCE;
  }

  public void restart() {
  }

  public void restart(PsiFile file) {
  }
}

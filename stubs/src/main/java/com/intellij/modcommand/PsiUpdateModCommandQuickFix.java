// Stand-in for the host platform's PsiUpdateModCommandQuickFix: a quick fix that changes the PSI of the element its
// problem points at.
package com.intellij.modcommand;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class PsiUpdateModCommandQuickFix implements LocalQuickFix {
  protected abstract void applyFix(Project project, PsiElement element, ModPsiUpdater updater);

  @Override
  public final void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement element = descriptor.getStartElement();
    if (element == null || !element.isValid()) return;
    WriteCommandAction.runWriteCommandAction(project, () -> applyFix(project, element, new ModPsiUpdater() {
    }));
  }
}

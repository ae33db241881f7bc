// Stand-in for the host platform's SelectInTargetPsiWrapper: a "select in" target (a tool window view) that selects PSI elements or files.
package com.intellij.ide.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;

public abstract class SelectInTargetPsiWrapper {
  protected final Project myProject;

  protected SelectInTargetPsiWrapper(Project project) {
    myProject = project;
  }

  protected abstract boolean canSelect(PsiFileSystemItem file);

  protected abstract void select(PsiElement element, boolean requestFocus);

  protected abstract void select(Object selector, VirtualFile virtualFile, boolean requestFocus);

  public abstract String getToolWindowId();

  public abstract String getMinorViewId();

  public abstract float getWeight();

  /** Selects the element when its file can be selected here; true when it was. */
  public boolean selectIn(PsiElement element, boolean requestFocus) {
    PsiFileSystemItem file = element instanceof PsiFileSystemItem item ? item : element.getContainingFile();
    if (file == null || !canSelect(file)) return false;
    select(element, requestFocus);
    return true;
  }
}

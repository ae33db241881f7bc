// Stand-in for the host platform's PsiTreeChangeAdapter: a PsiTreeChangeListener that ignores what it does not override.
package com.intellij.psi;

public abstract class PsiTreeChangeAdapter implements PsiTreeChangeListener {
  @Override
  public void beforeChildrenChange(PsiTreeChangeEvent event) {
  }

  @Override
  public void childrenChanged(PsiTreeChangeEvent event) {
  }
}

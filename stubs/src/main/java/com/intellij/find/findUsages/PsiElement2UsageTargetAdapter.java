// Stand-in for the host platform's PsiElement2UsageTargetAdapter: a PSI element as the target of a usage view.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.usages.UsageTarget;

public class PsiElement2UsageTargetAdapter implements UsageTarget {
  private final PsiElement element;

  public PsiElement2UsageTargetAdapter(PsiElement element) {
    this.element = element;
  }

  public PsiElement getElement() {
    return element;
  }

  @Override
  public String getName() {
    return element instanceof PsiNamedElement named ? named.getName() : element instanceof PsiFile file ? file.getName() : element.getText();
  }

  /**
   * Navigation does nothing and both checks give false in this stub; the platform's adapter
   * navigates to the element.
   */
  @Override
  public void navigate(boolean requestFocus) {
  }

  @Override
  public boolean canNavigate() {
    return false;
  }

  @Override
  public boolean canNavigateToSource() {
    return false;
  }
}

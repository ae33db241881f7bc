// Stand-in for the host platform's PsiReferenceProvider: gives the references of elements a pattern selected.
package com.intellij.psi;

import com.intellij.util.ProcessingContext;

public abstract class PsiReferenceProvider {
  public abstract PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context);

  public boolean acceptsTarget(PsiElement target) {
    return true;
  }
}

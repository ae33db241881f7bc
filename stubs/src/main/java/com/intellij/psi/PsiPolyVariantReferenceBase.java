// Stand-in for the host platform's PsiPolyVariantReferenceBase: a reference from a range of text that may resolve to
// several targets.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class PsiPolyVariantReferenceBase<T extends PsiElement> extends PsiReferenceBase.Poly<T> {
  public PsiPolyVariantReferenceBase(T element) {
    super(element);
  }

  public PsiPolyVariantReferenceBase(T element, boolean soft) {
    super(element, soft);
  }

  public PsiPolyVariantReferenceBase(T element, TextRange rangeInElement) {
    super(element, rangeInElement, false);
  }

  public PsiPolyVariantReferenceBase(T element, TextRange rangeInElement, boolean soft) {
    super(element, rangeInElement, soft);
  }
}

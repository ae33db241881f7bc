// Stand-in for the host platform's PsiMultiReference: the references (of several providers) over one place, as one.
package com.intellij.psi.impl.source.resolve.reference.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

public class PsiMultiReference implements PsiPolyVariantReference {
  private final PsiReference[] references;
  private final PsiElement element;

  public PsiMultiReference(PsiReference[] references, PsiElement element) {
    this.references = references;
    this.element = element;
  }

  public PsiReference[] getReferences() {
    return references.clone();
  }

  @Override
  public PsiElement getElement() {
    return element;
  }

  /** The range of the first reference, in this reference's element. */
  @Override
  public TextRange getRangeInElement() {
    return references[0].getAbsoluteRange().shiftLeft(element.getTextRange().getStartOffset());
  }

  /** The targets of all the references. */
  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> result = new ArrayList<>();
    for (PsiReference reference : references) {
      if (reference instanceof PsiPolyVariantReference poly) result.addAll(List.of(poly.multiResolve(incompleteCode)));
      else if (reference.resolve() != null) result.add(new PsiElementResolveResult(reference.resolve()));
    }
    return result.toArray(ResolveResult[]::new);
  }

  /** The first reference's target that there is. */
  @Override
  public PsiElement resolve() {
    for (PsiReference reference : references) {
      PsiElement target = reference.resolve();
      if (target != null) return target;
    }
    return null;
  }

  @Override
  public String getCanonicalText() {
    // Canonical text, rename and binding all go to the first reference as given, where the host's
    // class first chooses one reference by its own priority order.
    return references[0].getCanonicalText();
  }

  @Override
  public PsiElement handleElementRename(String newElementName) {
    return references[0].handleElementRename(newElementName);
  }

  @Override
  public PsiElement bindToElement(PsiElement element) {
    return references[0].bindToElement(element);
  }

  @Override
  public boolean isReferenceTo(PsiElement element) {
    for (PsiReference reference : references) {
      if (reference.isReferenceTo(element)) return true;
    }
    return false;
  }

  @Override
  public Object[] getVariants() {
    // Only the first reference's variants, whereas the host's class joins the variants of all its
    // references.
    return references[0].getVariants();
  }

  @Override
  public boolean isSoft() {
    for (PsiReference reference : references) {
      if (!reference.isSoft()) return false;
    }
    return true;
  }
}

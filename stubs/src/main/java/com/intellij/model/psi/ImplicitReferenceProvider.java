// Stand-in for the host platform's ImplicitReferenceProvider: symbols an element refers to without a written reference.
package com.intellij.model.psi;

import com.intellij.model.Symbol;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface ImplicitReferenceProvider {
  Collection<? extends Symbol> resolveAsReference(PsiElement element);
}

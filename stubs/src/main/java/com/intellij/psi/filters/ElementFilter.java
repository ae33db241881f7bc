// Stand-in for the host platform's ElementFilter: a condition on elements.
package com.intellij.psi.filters;

import com.intellij.psi.PsiElement;

public interface ElementFilter {
  boolean isAcceptable(Object element, PsiElement context);

  boolean isClassAcceptable(Class<?> hintClass);
}

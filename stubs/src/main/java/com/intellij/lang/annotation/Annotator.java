// Stand-in for the host platform's Annotator: reports highlighting for each element of a file to a holder.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface Annotator {
  void annotate(PsiElement element, AnnotationHolder holder);
}

// Stand-in for the host platform's RequestResultProcessor: handles an element found by a word search at an offset.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

public abstract class RequestResultProcessor {
  protected RequestResultProcessor(Object... equality) {
  }

  public abstract boolean processTextOccurrence(PsiElement element, int offsetInElement, Processor<? super PsiReference> consumer);
}

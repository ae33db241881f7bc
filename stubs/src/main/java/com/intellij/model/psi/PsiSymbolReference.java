// Stand-in for the host platform's PsiSymbolReference: a range of an element that refers to symbols.
package com.intellij.model.psi;

import com.intellij.model.Symbol;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface PsiSymbolReference {
  PsiElement getElement();

  /** The range within the element. */
  TextRange getRangeInElement();

  /** The range within the element's file. */
  default TextRange getAbsoluteRange() {
    return getRangeInElement().shiftRight(getElement().getTextRange().getStartOffset());
  }

  Collection<? extends Symbol> resolveReference();

  default boolean resolvesTo(Symbol target) {
    return resolveReference().contains(target);
  }
}

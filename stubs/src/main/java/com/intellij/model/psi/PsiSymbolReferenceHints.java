// Stand-in for the host platform's PsiSymbolReferenceHints: which references a caller wants (those over an offset).
package com.intellij.model.psi;

public interface PsiSymbolReferenceHints {
  /** -1: any offset. */
  default int getOffsetInElement() {
    return -1;
  }

  static PsiSymbolReferenceHints emptyHints() {
    return new PsiSymbolReferenceHints() {
    };
  }

  static PsiSymbolReferenceHints offsetHint(int offsetInElement) {
    return new PsiSymbolReferenceHints() {
      @Override
      public int getOffsetInElement() {
        return offsetInElement;
      }
    };
  }
}

// Stand-in for the host platform's ReferenceRange: ranges of references within their elements.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public final class ReferenceRange {
  private ReferenceRange() {
  }

  /**
   * Only the single range in the element is checked here; the platform also checks each range of a
   * multi-range reference.
   */
  public static boolean containsOffsetInElement(PsiReference reference, int offset) {
    return reference.getRangeInElement().containsOffset(offset);
  }

  public static boolean isEmpty(PsiReference reference) {
    return reference.getRangeInElement().isEmpty();
  }

  public static TextRange getAbsoluteRange(PsiReference reference) {
    return reference.getRangeInElement().shiftRight(reference.getElement().getTextRange().getStartOffset());
  }
}

// Stand-in for the host platform's CompletionUtil: maps elements of the completion copy back to the original file.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CompletionUtil extends CompletionUtilCore {
  private CompletionUtil() {
  }

  /** The element of the same kind at the same start in the original file, or null (the element itself outside a copy). */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getOriginalElement(T element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    if (file == null) return element;
    PsiFile original = file.getOriginalFile();
    if (original == null || original == file) return element;
    int start = element.getTextRange().getStartOffset();
    for (PsiElement e = original.findElementAt(start); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e.getClass() == element.getClass() && e.getTextRange().getStartOffset() == start) return (T)e;
    }
    return null;
  }

  public static <T extends PsiElement> T getOriginalOrSelf(T element) {
    T original = getOriginalElement(element);
    return original != null ? original : element;
  }
}

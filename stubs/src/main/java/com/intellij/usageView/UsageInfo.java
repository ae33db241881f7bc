// Stand-in for the host platform's UsageInfo: one usage found by a search or a refactoring (an element, a range in it,
// and the reference when there is one).
package com.intellij.usageView;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

/**
 * Holds an element, an optional reference and a range relative to the element, covering its whole
 * text when built from an element alone; getNavigationRange shifts it by the element's start, so
 * 2..5 in an element at 100 gives 102..105.
 */
public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];

  private final PsiElement element;
  private final PsiReference reference;
  private final TextRange rangeInElement;
  private final boolean nonCodeUsage;

  public UsageInfo(PsiReference reference) {
    this.element = reference.getElement();
    this.reference = reference;
    this.rangeInElement = reference.getRangeInElement();
    this.nonCodeUsage = false;
  }

  public UsageInfo(PsiElement element) {
    this(element, false);
  }

  public UsageInfo(PsiElement element, boolean isNonCodeUsage) {
    this.element = element;
    this.reference = null;
    this.rangeInElement = element == null ? null : new TextRange(0, element.getTextLength());
    this.nonCodeUsage = isNonCodeUsage;
  }

  public UsageInfo(PsiElement element, int startOffset, int endOffset) {
    this.element = element;
    this.reference = null;
    this.rangeInElement = new TextRange(startOffset, endOffset);
    this.nonCodeUsage = false;
  }

  public PsiElement getElement() {
    return element;
  }

  public PsiReference getReference() {
    return reference;
  }

  public TextRange getRangeInElement() {
    return rangeInElement;
  }

  public PsiFile getFile() {
    return element == null ? null : element.getContainingFile();
  }

  public VirtualFile getVirtualFile() {
    PsiFile file = getFile();
    return file == null ? null : file.getVirtualFile();
  }

  public boolean isNonCodeUsage() {
    return nonCodeUsage;
  }

  public boolean isValid() {
    return element != null && element.isValid();
  }

  /** The usage's range in its file. */
  public TextRange getNavigationRange() {
    return element == null || rangeInElement == null ? null : rangeInElement.shiftRight(element.getTextRange().getStartOffset());
  }

  @Override
  public String toString() {
    PsiFile file = getFile();
    return (file == null ? "?" : file.getName()) + getNavigationRange();
  }
}

// Stand-in for the host platform's ProblemDescriptorBase: the plain problem descriptor the holder creates.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement startElement;
  private final PsiElement endElement;
  private final String description;
  private final LocalQuickFix[] fixes;
  private final ProblemHighlightType highlightType;
  private final TextRange rangeInElement;
  private final boolean onTheFly;

  public ProblemDescriptorBase(PsiElement startElement, PsiElement endElement, String descriptionTemplate, LocalQuickFix[] fixes,
                               ProblemHighlightType highlightType, TextRange rangeInElement, boolean onTheFly) {
    // This stub makes no check that the elements are valid or that the range lies inside the
    // element, checks the platform's constructor makes.
    this.startElement = startElement;
    this.endElement = endElement;
    this.description = descriptionTemplate;
    this.fixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes;
    this.highlightType = highlightType == null ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : highlightType;
    this.rangeInElement = rangeInElement;
    this.onTheFly = onTheFly;
  }

  @Override
  public PsiElement getPsiElement() {
    // Gives the start element even when the end element differs, where the platform gives the two
    // elements' common parent.
    return startElement;
  }

  @Override
  public PsiElement getStartElement() {
    return startElement;
  }

  @Override
  public PsiElement getEndElement() {
    return endElement;
  }

  @Override
  public TextRange getTextRangeInElement() {
    return rangeInElement;
  }

  @Override
  public String getDescriptionTemplate() {
    return description;
  }

  @Override
  public ProblemHighlightType getHighlightType() {
    return highlightType;
  }

  @Override
  public LocalQuickFix[] getFixes() {
    return fixes;
  }

  @Override
  public boolean isOnTheFly() {
    return onTheFly;
  }

  @Override
  public TextRange getTextRange() {
    TextRange start = startElement.getTextRange();
    if (rangeInElement != null) return rangeInElement.shiftRight(start.getStartOffset());
    TextRange end = endElement == null ? start : endElement.getTextRange();
    return new TextRange(start.getStartOffset(), end.getEndOffset());
  }

  @Override
  public String toString() {
    return description;
  }
}

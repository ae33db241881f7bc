// Stand-in for the host platform's LocalQuickFixOnPsiElement: a fix bound to the element it was made for.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  /**
   * Holds the element itself, where the platform keeps smart pointers that follow the element
   * across reparses.
   */
  private final PsiElement startElement;
  private final PsiElement endElement;

  protected LocalQuickFixOnPsiElement(PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixOnPsiElement(PsiElement startElement, PsiElement endElement) {
    this.startElement = startElement;
    this.endElement = endElement;
  }

  public abstract String getText();

  @Override
  public String getName() {
    return getText();
  }

  public PsiElement getStartElement() {
    return startElement;
  }

  public PsiElement getEndElement() {
    return endElement;
  }

  public abstract void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement);

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    if (startElement == null || !startElement.isValid()) return;
    invoke(project, startElement.getContainingFile(), startElement, endElement);
  }
}

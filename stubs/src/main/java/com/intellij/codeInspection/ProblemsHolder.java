// Stand-in for the host platform's ProblemsHolder: collects the problems an inspection's visitor reports on one file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final InspectionManager manager;
  private final PsiFile file;
  private final boolean onTheFly;
  private final List<ProblemDescriptor> problems = new ArrayList<>();

  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    this.manager = manager;
    this.file = file;
    this.onTheFly = onTheFly;
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
    registerProblem(element, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType,
                              LocalQuickFix... fixes) {
    registerProblem(manager.createProblemDescriptor(element, descriptionTemplate, onTheFly, fixes, highlightType));
  }

  public void registerProblem(PsiElement element, TextRange rangeInElement, String descriptionTemplate, LocalQuickFix... fixes) {
    registerProblem(element, descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, rangeInElement, fixes);
  }

  public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType,
                              TextRange rangeInElement, LocalQuickFix... fixes) {
    registerProblem(new ProblemDescriptorBase(element, element, descriptionTemplate, fixes, highlightType, rangeInElement, onTheFly));
  }

  /** An unresolved reference: reported over its range with the default "cannot resolve" message. */
  public void registerProblem(PsiReference reference, ProblemHighlightType highlightType) {
    TextRange range = reference.getRangeInElement();
    String text = range.substring(reference.getElement().getText());
    registerProblem(reference.getElement(), "Cannot resolve symbol '" + text + "'", highlightType, range);
  }

  public void registerProblem(ProblemDescriptor problemDescriptor) {
    // Stores each descriptor as given, with no check that its element lies in this holder's file,
    // a check the platform's holder makes.
    problems.add(problemDescriptor);
  }

  public List<ProblemDescriptor> getResults() {
    return problems;
  }

  public int getResultCount() {
    return problems.size();
  }

  public boolean hasResults() {
    return !problems.isEmpty();
  }

  public InspectionManager getManager() {
    return manager;
  }

  public Project getProject() {
    return manager.getProject();
  }

  public PsiFile getFile() {
    return file;
  }

  public boolean isOnTheFly() {
    return onTheFly;
  }
}

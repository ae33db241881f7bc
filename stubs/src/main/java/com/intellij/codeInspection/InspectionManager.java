// Stand-in for the host platform's InspectionManager: creates problem descriptors for a project.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class InspectionManager {
  private final Project project;

  public InspectionManager(Project project) {
    this.project = project;
  }

  public static InspectionManager getInstance(Project project) {
    // Each call builds a new manager here, unlike the platform, which returns the one
    // InspectionManager service the project keeps.
    return new InspectionManager(project);
  }

  public Project getProject() {
    return project;
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement psiElement, String descriptionTemplate, boolean onTheFly,
                                                   LocalQuickFix[] fixes, ProblemHighlightType highlightType) {
    return new ProblemDescriptorBase(psiElement, psiElement, descriptionTemplate, fixes, highlightType, null, onTheFly);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement psiElement, String descriptionTemplate, LocalQuickFix fix,
                                                   ProblemHighlightType highlightType, boolean onTheFly) {
    return createProblemDescriptor(psiElement, descriptionTemplate, onTheFly, fix == null ? null : new LocalQuickFix[]{fix}, highlightType);
  }
}

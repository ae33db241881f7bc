// Stand-in for the host platform's LocalInspectionTool: an inspection whose visitor reports problems on one file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

/**
 * By default the visitor runs checkFile once, on the file node, and registers each descriptor it
 * returns; null registers none.
 */
public abstract class LocalInspectionTool extends InspectionProfileEntry {
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitFile(PsiFile file) {
        ProblemDescriptor[] descriptors = checkFile(file, holder.getManager(), isOnTheFly);
        if (descriptors != null) {
          for (ProblemDescriptor descriptor : descriptors) holder.registerProblem(descriptor);
        }
      }
    };
  }

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  /** Whether the inspection runs on the file at all. */
  public boolean isAvailableForFile(PsiFile file) {
    return true;
  }

  public ProblemDescriptor[] checkFile(PsiFile file, InspectionManager manager, boolean isOnTheFly) {
    return null;
  }

  public void inspectionStarted(LocalInspectionToolSession session, boolean isOnTheFly) {
  }

  public void inspectionFinished(LocalInspectionToolSession session, ProblemsHolder problemsHolder) {
  }
}

// Stand-in for the host's XML highlighting of references: a reference of an attribute value or of a tag (in its text)
// that resolves to nothing is an error with the fixes the registered unresolved-reference fix providers offer
// (InspectionEngine runs it on XML files).
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.quickfix.UnresolvedReferenceQuickFixProvider;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.impl.DomReferenceContributor;

public final class XmlUnresolvedReferenceInspection extends LocalInspectionTool {
  @Override
  public String getShortName() {
    return "XmlUnresolvedReference";
  }

  /**
   * Hard references only; the DOM's own converter references are left to the DOM inspections, which report values that do
   * not convert.
   */
  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (!(element instanceof XmlAttributeValue || element instanceof XmlTag)) return;
        for (PsiReference reference : element.getReferences()) {
          TextRange range = reference.getRangeInElement();
          if (reference.isSoft() || range.isEmpty() || DomReferenceContributor.isDomReference(reference)) continue;
          boolean resolved = reference instanceof PsiPolyVariantReference poly ? poly.multiResolve(false).length > 0 : reference.resolve() != null;
          if (resolved) continue;
          LocalQuickFix[] fixes = UnresolvedReferenceQuickFixProvider.registerReferenceFixes(reference).stream()
            .map(IntentionFix::new).toArray(LocalQuickFix[]::new);
          holder.registerProblem(element, "Cannot resolve symbol '" + range.substring(element.getText()) + "'", ProblemHighlightType.ERROR,
                                 range, fixes);
        }
      }
    };
  }

  /** An intention offered for the problem, invoked in the file's editor when the user picks it. */
  private record IntentionFix(IntentionAction action) implements LocalQuickFix {
    @Override
    public String getName() {
      return action.getText();
    }

    @Override
    public String getFamilyName() {
      return action.getFamilyName();
    }

    @Override
    public boolean startInWriteAction() {
      return action.startInWriteAction();
    }

    @Override
    public void applyFix(Project project, ProblemDescriptor descriptor) {
      action.invoke(project, FileEditorManager.getInstance(project).getSelectedTextEditor(), descriptor.getPsiElement().getContainingFile());
    }
  }
}

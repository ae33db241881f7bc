/*
 * Quick fix that deletes the parent of the reported element, with everything under it. The prompt
 * is used as both the name and the family name.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Full remove of duplicate element (with children)
 */
public class RemoveDuplicateElement implements LocalQuickFix {

    @NotNull
    private final String prompt;

    public RemoveDuplicateElement(@NotNull String prompt) {
        this.prompt = prompt;
    }

    @Override
    @NotNull
    public String getName() {
        return prompt;
    }

    @Override
    @NotNull
    public String getFamilyName() {
        return getName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        // The parent is removed, not the reported element itself, so the whole subtree above the
        // problem goes with it.
        PsiElement parentElement = descriptor.getPsiElement().getParent();
        parentElement.delete();
    }
}

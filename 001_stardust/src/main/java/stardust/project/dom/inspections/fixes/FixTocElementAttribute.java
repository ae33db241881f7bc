/*
 * Quick fix that edits a TocElement. Applying it passes the supplied consumer to the element's own
 * modify call, and the consumer receives that same stored element. The message is used as both the
 * displayed name and the family name.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.trees.TocElement;

/**
 * Fix TocElement attribute
 */
public class FixTocElementAttribute implements LocalQuickFix {
    private final TocElement repair; // element to work over
    private final Consumer<TocElement> wrench; // what to fix
    @NotNull
    private final String message; // what's the prompt to show

    public FixTocElementAttribute(@NotNull TocElement repair, @NotNull Consumer<TocElement> wrench, @NotNull String message) {
        this.repair = repair;
        this.wrench = wrench;
        this.message = message;
    }

    @Nls
    @NotNull
    @Override
    public String getName() {
        return message; 
    }

    @NotNull
    @Override
    public String getFamilyName() {
        return getName();
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
        // The consumer is wrapped in a lambda rather than called directly, so modify decides when
        // it runs. The element given to modify is the same one the consumer changes.
        repair.modify(() -> wrench.accept(repair));
    }
}

/*
 * Abstract base for completion contributors in which subclasses supply the completion type, the
 * element pattern and the completion logic. The constructor registers one provider built from the
 * first two, and that provider passes every request on to the subclass's addCompletions.
 * getCurrentModule looks up, through the project's HelpSolution, the help module that contains the
 * file being completed.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;

public abstract class StardustCompletionContributor extends CompletionContributor {
    public StardustCompletionContributor() {
        // This runs inside the base constructor, before subclass fields are initialised, so
        // overrides of getCompletionType and getElementPattern must not depend on subclass
        // instance state.
        extend(getCompletionType(), getElementPattern(), new CompletionProvider<>() {
            @Override
            protected void addCompletions(@NotNull final CompletionParameters completionParameters, @NotNull final ProcessingContext processingContext,
                                          @NotNull final CompletionResultSet completionResultSet) {
                StardustCompletionContributor.this.addCompletions(completionParameters, processingContext,
                        completionResultSet);
            }
        });
    }

    @Nullable
    public HelpModule getCurrentModule(@NotNull final CompletionParameters parameters) {
        // Uses the original file rather than the completion copy, so the module lookup sees the
        // real file.
        final Project project = parameters.getOriginalFile().getProject();
        final HelpSolution solution = HelpSolution.getInstance(project);
        return solution.getModuleForFile(parameters.getOriginalFile());
    }

    /**
     * Returning null lets the registered provider run for every completion type.
     */
    protected CompletionType getCompletionType() {
        return null;
    }

    protected abstract ElementPattern getElementPattern();

    protected abstract void addCompletions(@NotNull final CompletionParameters completionParameters,
                                           @NotNull final ProcessingContext processingContext,
                                           @NotNull final CompletionResultSet completionResultSet);

}

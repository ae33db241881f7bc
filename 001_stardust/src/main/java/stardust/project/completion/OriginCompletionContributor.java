/*
 * Offers completion with the name of each help module in the project's HelpSolution, at positions
 * matched by the PsiRefUtil pattern built for "origin". Each suggestion inserts the module name,
 * shows a module icon and shows the module root's path as greyed type text.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.util.PsiRefUtil;

public class OriginCompletionContributor extends StardustCompletionContributor {

    @Override
    protected ElementPattern getElementPattern() {
        // The or() wraps a single pattern, so this matches exactly what
        // patternForValueOf("origin", true) matches.
        return PlatformPatterns.or(
                PsiRefUtil.patternForValueOf("origin", true)
        );
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {

        HelpSolution solution = HelpSolution.getInstance(completionParameters.getPosition().getProject());
        // Without a solution for the project this contributor adds nothing, and other contributors
        // still run.
        if (solution == null) {
            return;
        }

        // Modules come in whatever order getHelpModules yields, with one lookup each and no
        // de-duplication by name.
        solution.getHelpModules().forEach(
                module -> completionResultSet.addElement(
                        LookupElementBuilder.create(module.getName())
                                .withIcon(AllIcons.Nodes.Module)
                                .withTypeText(module.getRoot().getPath(), true)
                )
        );

    }

}

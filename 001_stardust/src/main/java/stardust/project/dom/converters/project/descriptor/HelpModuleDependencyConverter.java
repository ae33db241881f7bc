/*
 * Resolves a module dependency, written as a module name, to a HelpModule of the current project's
 * help solution, and writes it back by name. Completion lists the solution's modules, each shown
 * with the module icon and its solution's name as type text. A name that does not resolve is
 * reported with a localized message naming both the typed text and the solution.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;

public class HelpModuleDependencyConverter extends ResolvingConverter<HelpModule> {
    @NotNull
    @Override
    public Collection<? extends HelpModule> getVariants(ConvertContext convertContext) {
        HelpSolution solution = HelpSolution.getInstance(convertContext.getProject());
        // Without a solution there is nothing to list, so completion falls back to an empty list.
        if (solution != null) {
            return solution.getHelpModules();
        }
        return Collections.emptyList();
    }

    @Override
    public String getErrorMessage(@Nullable String s, ConvertContext context) {
        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        return StardustMessages.getInstance().getMessage(
                "converters.module.does.not.exist.in.solution", s, solution.getName());
    }

    @Nullable
    @Override
    public LookupElement createLookupElement(HelpModule module) {
        return LookupElementBuilder.create(module.getName()).
                withIcon(StardustIcons.Module).
                withTypeText(module.getSolution().getName(), true);
    }

    @Nullable
    @Override
    public HelpModule fromString(@Nullable String s, ConvertContext context) {
        HelpModule module = null;
        if (s != null) {
            HelpSolution solution = HelpSolution.getInstance(context.getProject());
            if (solution != null) {
                // The lookup goes by name through the solution. Null input or a missing solution
                // leaves module unset, so the method returns null.
                module = solution.getHelpModuleByName(s);
            }
        }

        return module;
    }

    @Nullable
    @Override
    public String toString(@Nullable HelpModule helpModule, ConvertContext convertContext) {
        return helpModule == null ? null : helpModule.getName();
    }
}

/*
 * Converts a module name to a HelpModule of the project's help solution. Completion lists every
 * module of the solution, each shown with its location. Resolving navigates to the XML tag of the
 * module's descriptor. A missing value is not treated as unknown but falls back to the module
 * taken from the conversion context.
 */
package stardust.project.dom.converters.project;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.ui.icons.StardustIcons;
import stardust.util.StardustMessages;

public class ProjectItemOriginConverter extends ResolvingConverter<HelpModule> {

    @Override
    @NotNull
    public Collection<? extends HelpModule> getVariants(ConvertContext context) {
        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        // Without a help solution for the project, no modules are offered.
        return solution == null ? Collections.emptyList() : solution.getHelpModules();
    }

    @Override
    @Nullable
    public LookupElement createLookupElement(HelpModule module) {
        return LookupElementBuilder.create(module.getName())
            .withIcon(StardustIcons.Module).withTypeText(module.getLocation());
    }

    @Override
    @Nullable
    public HelpModule fromString(@Nullable @NonNls String s, ConvertContext context) {
        HelpSolution solution = HelpSolution.getInstance(context.getProject());
        if (solution == null) return null;
        // A null value means no origin was written, so the module comes from the context instead
        // of a name lookup. A name with no match returns null, which leads to the message from
        // getErrorMessage.
        return s != null ? solution.getHelpModuleByName(s) : HelpSolution.moduleFromContext(context);
    }

    @Override
    @Nullable
    public PsiElement resolve(HelpModule o, ConvertContext context) {
        // Navigation targets the descriptor's XML tag, not the attribute that named the module.
        return o == null ? null : o.getDescriptor().getXmlTag();
    }

    @Override
    public String getErrorMessage(@Nullable @NonNls String s, ConvertContext context) {
        // The unresolved value is passed as the message argument.
        return StardustMessages.getInstance().getMessage("converters.module.not.found.in.current.solution", s);
    }

    @Override
    @Nullable
    public String toString(@Nullable HelpModule module, ConvertContext context) {
        return module == null ? null : module.getName();
    }
}

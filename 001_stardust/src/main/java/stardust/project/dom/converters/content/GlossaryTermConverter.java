/*
 * Resolves glossary term ids in DOM attribute values to GlossaryTerm objects, but it offers no
 * completion variants and its fromString never yields a term, so every value is reported with the
 * "not defined" message. Most of the logic is in the quick fix. When the tag has a tooltip
 * attribute, the fix defines a new term named after that attribute's value. If the module has no
 * glossary yet, the fix first creates the glossary file from a template.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.GlossaryTerms;
import stardust.project.dom.config.items.GlossaryTerm;
import stardust.ui.icons.StardustIcons;
import stardust.util.FileTemplateUtilKt;
import stardust.util.StardustMessages;
import stardust.util.Utils;

/**
 * id => stardust.project.dom.config.items.GlossaryTerm
 */
public class GlossaryTermConverter extends ResolvingConverter<GlossaryTerm> {
    @Override
    public @NotNull Collection<? extends GlossaryTerm> getVariants(ConvertContext convertContext) {
        return Collections.emptyList();
    }

    @Override
    public @Nullable LookupElement createLookupElement(GlossaryTerm glossaryTerm) {
        // The lookup text is the term id, and the definition is shown as type text; the true
        // argument renders it greyed out.
        return LookupElementBuilder.create(glossaryTerm.getId().getStringValue())
                .withIcon(StardustIcons.GlobalVar)
                .withTypeText(glossaryTerm.getDefinition(), true);
    }

    @Override
    public @Nullable GlossaryTerm fromString(@Nullable String s, ConvertContext convertContext) {
        return null;
    }

    @Override
    public String getErrorMessage(@Nullable String s, ConvertContext context) {
        // The raw attribute text, which may be null, is substituted into the message as is.
        return StardustMessages.getInstance().getMessage("converters.glossary.term.is.not.defined", s);
    }

    @Override
    public String toString(@Nullable GlossaryTerm val, ConvertContext context) {
        // This matches the lookup text, so a chosen completion and a written value are the same id
        // string.
        return val == null ? null : val.getId().getStringValue();
    }

    @Override
    public LocalQuickFix[] getQuickFixes(ConvertContext context) {
        // The tooltip attribute is captured once, but its value is read again in getName and
        // applyFix, so both use the attribute's text at the moment they run.
        final XmlAttribute tooltip = context.getTag().getAttribute("tooltip");
        // Without a tooltip there is no name for the new term, so no fix is offered.
        if (tooltip == null) return LocalQuickFix.EMPTY_ARRAY;
        return new LocalQuickFix[]{
                new LocalQuickFix() {
                    @Nls(capitalization = Nls.Capitalization.Sentence)
                    public @NotNull String getFamilyName() {
                        // The family name equals the display name, which embeds the tooltip value,
                        // so fixes for different tooltips stay separate.
                        return getName();
                    }

                    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getName() {
                        return StardustMessages.getInstance().getMessage("converters.glossary.define", tooltip.getValue());
                    }

                    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
                        // The module comes from the convert context captured when the fix was
                        // built; if none is found, the fix does nothing.
                        HelpModule module = HelpSolution.moduleFromContext(context);
                        if (module != null) {
                            GlossaryTerms terms = module.getGlossary();
                            if (terms == null) {
                                // A missing glossary is created from the glossary file template in
                                // the module's build configuration folder before any term can be
                                // added.
                                FileTemplateUtilKt.createFileFromTemplate(module.findBuildConfigurationFolder(),
                                        Utils.getBaseFileName("glossary.xml"),
                                        "Writerside Glossary", module.getIdeaProject(), null);
                                // The glossary is read again after creation because addTerm below
                                // needs a non-null container.
                                terms = module.getGlossary();
                            }
                            // Only the id is set, from the tooltip value; the new term's
                            // definition is left empty.
                            GlossaryTerm term = terms.addTerm();
                            term.getId().setStringValue(tooltip.getValue());
                        }
                    }
                }
        };
    }
}

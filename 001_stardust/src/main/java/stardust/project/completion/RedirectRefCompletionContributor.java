/*
 * Completes the "accepts-web-file-names-ref" attribute of "toc-element" with the ids of the
 * redirect rules in the help module around the caret. Each entry shows that rule's accepted names.
 * Typing any accepted name also finds it. Completion stops when no module or no redirect rules
 * exist.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.RedirectRules;
import stardust.project.dom.config.items.Accept;
import stardust.util.PsiRefUtil;

public class RedirectRefCompletionContributor extends StardustCompletionContributor {

    @Override
    protected ElementPattern getElementPattern() {
        return PsiRefUtil.patternForValueOf(
                "accepts-web-file-names-ref",
                "toc-element",
                true
        );
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {

        // The enclosing tag is resolved first, and the owning module is looked up from it rather
        // than from the raw caret element.
        XmlTag tag = PsiTreeUtil.getParentOfType(completionParameters.getPosition(), XmlTag.class);
        HelpModule helpModule = HelpSolution.moduleForPsiElement(tag);
        if (helpModule == null) {
            return;
        }

        // A module without redirect rules gives no suggestions.
        RedirectRules redirects = helpModule.getRedirects();
        if (redirects == null) {
            return;
        }

        redirects.getItems().forEach(
                redirectRule -> {
                    // The unmodifiable set drops duplicate accepted names, and its iteration order
                    // is unspecified, so the joined tip may list names in any order.
                    Set<String> acceptedNames = redirectRule.getAcceptList().stream().map(Accept::getAcceptedName).collect(Collectors.toUnmodifiableSet());
                    // The rule id is inserted. Each accepted name is an extra case-insensitive
                    // lookup string, so typing "old.html" finds a rule that accepts it.
                    completionResultSet.addElement(
                            LookupElementBuilder.create(redirectRule.getId().getStringValue())
                                    .withIcon(AllIcons.General.Web)
                                    .withTypeText(String.join(", ", acceptedNames), true)
                                    .withCaseSensitivity(false)
                                    .withLookupStrings(acceptedNames)
                    );
                }
        );

    }
}

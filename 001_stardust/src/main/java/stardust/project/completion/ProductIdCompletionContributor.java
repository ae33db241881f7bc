/*
 * Completes product ids, and for "instance" attributes also instance-group aliases, in several
 * attribute positions picked by getElementPattern. addCompletions first reads the attribute around
 * the original caret to learn which ids are already typed. It then walks every product of every
 * help module and adds each remaining id with priority 1.0. Last, only for "instance", it adds one
 * "@"-prefixed lookup per group from InstanceGroupManager. The hide set and the alias flag are
 * built before any lookup is added, so both loops see them.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.util.ProcessingContext;
import com.intellij.writerside.nebula.services.InstanceGroupManager;
import com.intellij.writerside.toolwindow.SnippetLibrariesPanel;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.util.PsiRefUtil;
import stardust.util.PsiRefUtilsKt;
import stardust.util.StardustBundle;

public class ProductIdCompletionContributor extends StardustCompletionContributor {

    @Override
    protected ElementPattern getElementPattern() {
        // Five sources: keymap shortcuts, instance lists, product properties, element includes,
        // and instance ids, the last limited to build-groups XML by inBuildGroupsXml.
        return StandardPatterns.or(
                PsiRefUtil.patternForValueOf("from-keymap-of", "shortcut", true),
                PsiRefUtil.patternForValueOf("instance", true),
                PsiRefUtil.patternForValueOf("from-product", "property", true),
                PsiRefUtil.patternForValueOf("include", "element-id", true),
                PsiRefUtilsKt.inBuildGroupsXml(PsiRefUtil.patternForValueOf("instance-id", "instance", true))
        );
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {

        // The original position is in the real file, so the attribute value holds the text the
        // user already typed. No enclosing attribute yields null and no suggestions.
        XmlAttribute attribute = PsiTreeUtil.getParentOfType(completionParameters.getOriginalPosition(), XmlAttribute.class);
        if (attribute == null) {
            return;
        }

        final Set<String> productsToHide = new HashSet<>(); // products already listed in the attribute, which should be hidden
        // Aliases apply only to the "instance" attribute. Elsewhere the hide set stays empty, so
        // every product id is offered even if already present.
        boolean includeAliases = false;
        if ("instance".equals(attribute.getName())) {
            includeAliases = true;
            // A blank value such as "  " is skipped, so nothing is hidden and no empty id lands in
            // the set.
            if (!StringUtil.isEmptyOrSpaces(attribute.getValue())) {
                // Each listed id is trimmed, so "a, b" hides both "a" and "b".
                for (String listedId : List.of(attribute.getValue().split(","))) {
                    productsToHide.add(listedId.trim());
                }
            }
        }

        HelpSolution helpSolution = HelpSolution.getInstance(completionParameters.getPosition().getProject());

        helpSolution.getHelpModules().forEach(
                (helpModule) -> helpModule.productList().forEach(
                        (product) -> {
                            // A product with no id is skipped, as is one whose exact id is in the
                            // hide set. The match is case-sensitive, so "A" does not hide "a".
                            String id = product.getId().getStringValue();
                            if (id == null || productsToHide.contains(id)) {
                                return;
                            }
                            String productModule = helpModule.getName();
                            // An id equal to the snippet library name derived for the owning
                            // module is not suggested, so that library is never offered as a
                            // product.
                            if (id.equals(SnippetLibrariesPanel.getSnippetLibraryNameForModule(productModule))) {
                                return;
                            }
                            String productName = product.getName();
                            // The product name is an extra lookup string, so typing the display
                            // name finds the entry but inserts the id. Priority 1.0 ranks these
                            // entries above the alias entries, which get no priority.
                            completionResultSet.addElement(
                                    PrioritizedLookupElement.withPriority(
                                            LookupElementBuilder.create(id)
                                                    .withIcon(product.getTreeIcon())
                                                    .withCaseSensitivity(false)
                                                    .withLookupString(productName)
                                                    .withTypeText(
                                                            StardustBundle.message("config.product.profile.completion.tip", productName, productModule),
                                                            true

                                                    ),
                                            1.0
                                    )
                            );
                        }
                )
        );

        // Aliases are offered even for names already in the attribute, because the hide set is
        // checked only against product ids.
        if (includeAliases) {
            Map<String, Set<String>> aliases = InstanceGroupManager.getInstance(helpSolution.getIdeaProject()).getInstanceGroups();
            for (Map.Entry<String, Set<String>> aliasEntry : aliases.entrySet()) {
                // A group keyed "web" is offered as "@web".
                String alias = "@" + aliasEntry.getKey();
                // The formatted member list is both a lookup string and the tip text, so typing a
                // member id also matches the alias that contains it.
                String aliasList = TokenFilter.formatTokenSet(aliasEntry.getValue(),false);
                completionResultSet.addElement(
                        LookupElementBuilder.create(alias)
                                .withIcon(AllIcons.Nodes.Annotationtype)
                                .withCaseSensitivity(false)
                                .withLookupString(aliasList)
                                .withTypeText(
                                        StardustBundle.message("config.product.profile.alias.completion.tip", aliasList),
                                        true
                                )
                );
            }
        }
    }


}

/*
 * Silences a fixed set of Markdown, XML and HTML inspection ids, but only in files that
 * HelpSolution resolves to an article. In all other files these inspections run normally.
 */
package stardust.project.dom.inspections;

import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpSolution;

public class UnwantedInspectionSuppressor implements InspectionSuppressor {
    /**
     * This shared empty array is returned by getSuppressActions, so no per-element suppression
     * actions are offered.
     */
    private static final SuppressQuickFix[] EMPTY_ARRAY = new SuppressQuickFix[0];
    private static final Set<String> SUPPRESSED = Set.of(
            "MarkdownUnresolvedFileReference",
            "MarkdownUnresolvedHeaderReference",
            "CheckTagEmptyBody",
            "XmlDuplicatedIdInspection",
            "XmlUnboundNsPrefix",
            "XmlUnusedNamespaceDeclaration",
            "XmlDefaultAttributeValueInspection",
            "HtmlUnknownTag",
            "HtmlUnknownAttribute",
            "HtmlUnknownAnchorTarget",
            "HtmlUnknownTarget",
            "MarkdownLinkDestinationWithSpaces"
    );

    @Override
    public boolean isSuppressedFor(@NotNull PsiElement element, @NotNull String toolId) {
        // The cheap set lookup runs first, so the project-wide article lookup happens only for
        // listed tool ids.
        return SUPPRESSED.contains(toolId) && HelpSolution.getInstance(element.getProject())
                .findArticle(element.getContainingFile().getVirtualFile()) != null;
    }

    @Override
    public SuppressQuickFix @NotNull [] getSuppressActions(@Nullable PsiElement element, @NotNull String toolId) {
        return EMPTY_ARRAY;
    }
}

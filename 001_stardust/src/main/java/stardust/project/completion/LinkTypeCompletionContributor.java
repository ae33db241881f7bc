/*
 * Offers the start page icon entries as values for the type attribute of a tags and the badge
 * attribute of card tags.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.util.ProcessingContext;

import nebula.ui.icons.StartingPageIcons;

import org.jetbrains.annotations.NotNull;

import stardust.util.PsiRefUtil;

public class LinkTypeCompletionContributor extends StardustCompletionContributor {

    protected ElementPattern getElementPattern() {

        // A match on either pattern is enough for these completions to apply.
        return PlatformPatterns.or(
                PsiRefUtil.patternForValueOf("type", "a", true),
                PsiRefUtil.patternForValueOf("badge", "card", true)
        );

    }

    protected void addCompletions(@NotNull CompletionParameters completionParameters, @NotNull ProcessingContext processingContext, @NotNull CompletionResultSet completionResultSet) {

        // The first value of each entry becomes the lookup text, and the second becomes the icon
        // shown beside it.
        StartingPageIcons.INSTANCE.getStartPageIcons().forEach(value -> {
            completionResultSet.addElement(LookupElementBuilder.create(value.getFirst()).withIcon(value.getSecond()));
        });

    }
}

/*
 * Generic base for completion from cached items. getListOfItems supplies the items, and the
 * function from getCachedItems expands each into cached sub-items for the tag around the caret.
 * Each sub-item is turned into a lookup element, and sub-items that give null are skipped.
 */
package stardust.project.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

import nebula.core.project.caches.ItemInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ItemCacheBasedCompletionContributor<K extends ItemInfo, S extends ItemInfo> extends StardustCompletionContributor {

    @Nullable
    abstract LookupElement createLookupElement(@NotNull S item);

    /**
     * The context tag is null when the caret has no enclosing XmlTag.
     */
    abstract Function<K, Stream<S>> getCachedItems(@Nullable XmlTag context);

    abstract List<K> getListOfItems(CompletionParameters completionParameters);

    @Override
    protected final void addCompletions(@NotNull CompletionParameters completionParameters,
                                        @NotNull ProcessingContext processingContext,
                                        @NotNull CompletionResultSet completionResultSet) {

        XmlTag context = PsiTreeUtil.getParentOfType(completionParameters.getPosition(), XmlTag.class);

        // The expanding function is built once per call and reused for every item.
        getListOfItems(completionParameters).stream()
                .flatMap(getCachedItems(context))
                .map(this::createLookupElement)
                .filter(Objects::nonNull)
                .forEach(completionResultSet::addElement);

    }
}

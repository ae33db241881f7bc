/*
 * Offers code completion for section names taken from the current article. getVariants gathers the
 * names, createLookupElement turns each one into a completion item with the edit icon, and both
 * string conversions pass the text through unchanged.
 */
package stardust.project.dom.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.content.article.model.Article;
import stardust.project.model.ModelTagElement;

public class SectionChooser extends ResolvingConverter<String> {
    @NotNull
    @Override
    public Collection<? extends String> getVariants(ConvertContext context) {
        java.util.List<String> result = new ArrayList<>();
        // Walks every descendant of the article root for the current file. A comma-separated
        // section property adds each trimmed, non-empty name once, in first-seen order. Example:
        // "intro, setup" then "setup,,faq" gives intro, setup, faq.
        for (ModelTagElement el : Article.getInstance(context.getFile()).getRoot().getDescendantElementsAsList()) {
            String section = el.getProperty("section");
            if (section != null) {
                Arrays.stream(section.split(",")).forEach((s ->  {
                    String trim = s.trim();
                    if (trim.length() > 0 && !result.contains(trim)) {
                        result.add(trim);
                    }
                }));
            }
        }
        return result;
    }

    @Nullable
    @Override
    public LookupElement createLookupElement(String s) {
        return LookupElementBuilder.create(s).withIcon(AllIcons.Actions.Edit);
    }

    @Nullable
    @Override
    public String fromString(@Nullable String s, ConvertContext convertContext) {
        // Returns the text as is, so any non-null value resolves, including names that are absent
        // from the variants.
        return s;
    }

    @Nullable
    @Override
    public String toString(@Nullable String s, ConvertContext convertContext) {
        return s;
    }
}

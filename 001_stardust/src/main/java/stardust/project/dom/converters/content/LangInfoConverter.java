/*
 * Maps a code block's language attribute text to a CodeBlockLanguageType through forAttributeValue
 * and has no completion variants. Its error message tells a missing language apart from an
 * unsupported one.
 */
package stardust.project.dom.converters.content;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.util.StardustBundle;

public class LangInfoConverter extends ResolvingConverter<CodeBlockLanguageType> {
    @Override
    public @NotNull Collection<CodeBlockLanguageType> getVariants(@NotNull ConvertContext convertContext) {
        return Collections.emptyList();
    }

    @Override
    public @Nullable CodeBlockLanguageType fromString(String s, @NotNull ConvertContext convertContext) {
        // Null text is returned as null here instead of being passed to forAttributeValue.
        return s == null ? null : CodeBlockLanguageType.forAttributeValue(s);
    }

    @Override
    public @Nullable String toString(@Nullable CodeBlockLanguageType codeBlockLanguageType, @NotNull ConvertContext convertContext) {
        // The type is written back as its display name, which may not be the attribute text it was
        // parsed from.
        return codeBlockLanguageType == null ? null : codeBlockLanguageType.getDisplayName();
    }

    @Override
    public String getErrorMessage(@Nullable String s, @NotNull ConvertContext context) {
        // Null text means the language is not given at all, and any other text that did not
        // resolve is reported as unsupported.
        return s == null ?
                StardustBundle.message("converters.language.not.specified")
                :
                StardustBundle.message("converters.unsupported.language", s);
    }
}

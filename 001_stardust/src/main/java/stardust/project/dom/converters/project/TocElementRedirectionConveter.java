/*
 * Converts a comma-separated attribute value into a list of trimmed strings and back, for
 * references on a table-of-contents element. Each item resolves to the enclosing XML tag, and no
 * completion variants are offered.
 */
package stardust.project.dom.converters.project;

import com.intellij.psi.PsiElement;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.converters.DelimitedListConverter;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TocElementRedirectionConveter extends DelimitedListConverter<String> {

    public TocElementRedirectionConveter() {
        // A value such as a, b is split at the comma, and convertString trims each piece, giving a
        // and b.
        super(",");
    }


    @Nullable
    @Override
    protected String convertString(@Nullable String string, ConvertContext context) {
        return string == null ? null : string.trim();
    }

    @Nullable
    @Override
    protected String toString(@Nullable String t) {
        return t == null ? null : t.trim();
    }

    @Override
    protected Object[] getReferenceVariants(ConvertContext context, GenericDomValue<? extends List<String>> genericDomValue) {
        return new Object[0];
    }

    @Nullable
    @Override
    protected PsiElement resolveReference(@Nullable String t, ConvertContext context) {
        // Every item, whatever its text, resolves to the tag that holds the value.
        return context.getTag();
    }

    @Override
    protected String getUnresolvedMessage(String t) {
        return t;
    }

}

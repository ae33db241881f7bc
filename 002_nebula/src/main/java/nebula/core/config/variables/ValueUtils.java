/*
 * Helpers for %name% variable references: one detects them, the other interpolates text through a
 * product profile and hands any errors back to that profile.
 */
package nebula.core.config.variables;

import java.util.regex.Pattern;

import nebula.core.config.product.ProductProfile;

import org.jetbrains.annotations.Nullable;

public class ValueUtils {
    /**
     * A name starts with a letter or backslash, then takes letters, digits and "-_.,", so
     * "%foo.bar%" matches and "%1x%" does not.
     */
    public static final Pattern VAR_MATCHER = Pattern.compile("%([\\\\a-zA-Z][a-zA-Z0-9\\-_.,]*?)%");

    public static boolean hasVariableReferences(@Nullable String value) {
        return value != null && VAR_MATCHER.matcher(value).find();
    }

    @Nullable
    public static String use(@Nullable String text, @Nullable ProductProfile context) {
        if (text == null) return null;
        if (context == null) return text;
        return context.interpolateString(text).unwrapErrors(context::addError);
    }
}

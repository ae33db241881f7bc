/*
 * String helpers: HTML escaping, wrapping a path in slashes, escaping text for use as a regex
 * replacement, and a fluent ReplaceAll builder. ReplaceAll compiles each regex once and keeps it
 * in the shared PATTERN_CACHE map, which is concurrent so the builders can be used from several
 * threads.
 */
package stardust.util;

import com.intellij.openapi.util.text.LineColumn;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class TextUtils {

    public static final LineColumn ZERO = LineColumn.of(0, 0);
    /**
     * Keyed by regex source and never cleared, so it grows by one entry for each distinct pattern
     * used.
     */
    public static final Map<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<>();
    private static final Pattern WORDS = Pattern.compile("\\w+");

    /**
     * LinkedHashMap keeps insertion order, which the ordering rule in the static block relies on.
     */
    private static final Map<String, String> SAFE_CHARACTERS_FOR_REPLACE_ALL = new LinkedHashMap<>();

    static {
        // backslashes go first, so the ones added for '$' are not doubled again
        SAFE_CHARACTERS_FOR_REPLACE_ALL.put("\\", "\\\\");
        SAFE_CHARACTERS_FOR_REPLACE_ALL.put("$", "\\$");
    }

    public static String escapeHtml(String string) {
        // "&" is replaced first so the ampersands of the entities added afterwards are not escaped
        // again; null input returns null.
        return string == null
                ? null
                : string.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    @NotNull
    public static String startEndSlash(@NotNull String src) {
        StringBuilder s = new StringBuilder();
        // Adds a slash only where one is missing, e.g. "docs" becomes "/docs/" and "/docs/" stays
        // unchanged, while an empty string becomes "//".
        if (!src.startsWith("/")) s.append("/");
        s.append(src);
        if (!src.endsWith("/")) s.append("/");
        return s.toString();
    }

    /**
     * Makes text literal for Matcher.replaceAll, e.g. a$1\b becomes a\$1\\b so "$1" is not read as
     * a group reference.
     */
    public static String getReplacementString(@NotNull String string) {
        String result = string;
        for (Map.Entry<String, String> entry : SAFE_CHARACTERS_FOR_REPLACE_ALL.entrySet())
            result = result.replace(entry.getKey(), entry.getValue());
        return result;
    }

    /**
     * Use in(text).what(regex).with(replacement).perform() and read the result via toString();
     * both what and with must be set before perform, since a null regex or replacement makes it
     * throw.
     */
    public static class ReplaceAll {
        private String where;
        private String replacement;
        private String sought;

        private ReplaceAll(@NotNull String where) {
            this.where = where;
        }

        public static ReplaceAll in(@NotNull String where) {
            return new ReplaceAll(where);
        }

        //supported syntax: java.util.regex.Pattern
        public ReplaceAll what(@NotNull String sought) {
            this.sought = sought;
            return this;
        }

        public ReplaceAll with(@NotNull String replacement) {
            this.replacement = replacement;
            return this;
        }

        /**
         * Replaces every match in the current text; the replacement keeps $-group syntax, so pass
         * literal text through getReplacementString first, and repeated perform calls work on the
         * previous result.
         */
        public ReplaceAll perform() {
            where = PATTERN_CACHE.computeIfAbsent(sought, s -> Pattern.compile(sought)).matcher(where).replaceAll(replacement);
            return this;
        }

        @Override
        public String toString() {
            return where;
        }
    }
}

package nebula.util;

import com.intellij.openapi.util.text.LineColumn;
import com.intellij.openapi.util.text.StringUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.FileNameUtils;
import org.intellij.lang.annotations.Language;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for handling texts
 */
public class TextUtils {


    public static final LineColumn ZERO = LineColumn.of(0, 0);

    /**
     * Regex for removing the last word of the string
     */
    public static final Pattern REMOVE_LAST_WORD = Pattern.compile("(.*)\\s[^\\s]*$");

    /**
     * Create a sentence out of a file name
     */
    @NotNull
    @NonNls
    public static String filenameToSentence(@Nullable String fileName, @NotNull final Set<String> blackList) {
        if (StringUtil.isEmptyOrSpaces(fileName)) {
            return "";
        }
        // The extension is dropped first so it never appears as a word of the sentence.
        fileName = FileNameUtils.getBaseName(fileName);
        // Non-alphanumerics become spaces, then camel case and acronym boundaries are split, so
        // "MyHTTPFile" gives "My HTTP File"; blacklist matching is case-sensitive and happens
        // before lowercasing.
        return StringUtil.capitalize(Arrays.stream(
                fileName
                        .replaceAll("[^a-zA-Z0-9\\s]", " ")
                        .replaceAll("\\s{2,}|(?<=[a-z])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ")
                        .split(" ")
        ).filter(item -> !blackList.contains(item))
                .collect(Collectors.joining(" ")).toLowerCase())
                .strip();
    }

    /**
     * Normalize the text (strip it and remove unneeded spaces)
     */
    @Nullable
    public static String normalize(@Nullable String src) {
        // Line breaks become spaces before runs of whitespace are collapsed, so "a\r\n b" ends up
        // as "a b".
        return src == null ? null : ReplaceAll.in(StringUtil.trim(src))
                .what("[\r\n]").with(" ").perform()
                .what("\\s{2,}").with(" ").perform()
                .toString();
    }

    private static final Map<String, String> SAFE_CHARACTERS_FOR_REPLACE_ALL = new LinkedHashMap<>();

    static {
        SAFE_CHARACTERS_FOR_REPLACE_ALL.put("\\", "\\\\");
        SAFE_CHARACTERS_FOR_REPLACE_ALL.put("$", "\\$");
    }

    /**
     * Escapes backslash and dollar so the result can be passed as a literal replacement to
     * replaceAll, e.g. "a$b" becomes "a\$b".
     */
    public static String getReplacementString(@NotNull String string) {
        String result = string;
        for (Map.Entry<String, String> entry : SAFE_CHARACTERS_FOR_REPLACE_ALL.entrySet()) {
            result = result.replace(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Convert string into {@link LineColumn} marker. Returns {@link #ZERO} marker if string is not in the correct format
     *
     * @param lineAndColumn string representation
     * @return line column marker
     */
    @NotNull
    public static LineColumn stringToLineColumn(@Nullable String lineAndColumn) {
        // Null input, a string without exactly one comma, or a part that intValueOf turns into -1
        // all give ZERO, so "3,x" and "" both yield 0:0.
        return Optional.ofNullable(lineAndColumn).map(text -> {
            String[] split = text.split(",");
            if (split.length != 2) return null;
            int line = Utils.intValueOf(split[0], -1, true);
            int col = Utils.intValueOf(split[1], -1, true);
            return line == -1 || col == -1 ? null : LineColumn.of(line, col);
        }).orElse(ZERO);
    }

    public static final String LINE_COLUMN = "{0}:{1}";

    @NotNull
    public static String lineColumnToDisplayString(@NotNull LineColumn lineColumn) {
        // LineColumn is zero-based but the display is one-based, so line 0, column 4 is shown as
        // "1:5".
        return MessageFormat.format(LINE_COLUMN, String.valueOf(lineColumn.line + 1), String.valueOf(lineColumn.column + 1));
    }

    /**
     * Using <code>cutBefore</code> takes a substring making sure that words are preserved
     *
     * @param cutBefore - substring end index (not inclusive)
     * @return substring with removed words
     */
    @Contract("null, _ -> null; !null, _ -> !null")
    @Nullable
    public static String substringPreserveWords(@Nullable String s, int cutBefore) {
        if (s == null) return null;
        // Throws StringIndexOutOfBoundsException when cutBefore is negative or longer than s;
        // callers must keep it within 0..s.length().
        String rawSubstring = s.substring(0, cutBefore);
        // and reduce this part by words
        Matcher matcher = REMOVE_LAST_WORD.matcher(rawSubstring);
        // The greedy group keeps everything before the last whitespace, so "hello big world" cut
        // at 11 gives "hello big"; text with no whitespace is returned whole.
        return matcher.find() ? matcher.group(1) : rawSubstring;
    }

    // Use this class instead of replaceAll for better performance, since it will compile patter once in cache for further usages
    public static class ReplaceAll {
        /**
         * Shared across threads, hence the concurrent map; the cache is never evicted, so every
         * distinct regex stays compiled for the life of the class.
         */
        private static final Map<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<>();

        /**
         * Each perform overwrites where, so chained what/with/perform calls apply in order to the
         * previous result.
         */
        private String where;
        private String sought;
        private String replacement;

        private ReplaceAll(@NotNull String where) {
            this.where = where;
        }

        /**
         * Set string to replace all occurrences in
         */
        public static ReplaceAll in(@NotNull String where) {
            return new ReplaceAll(where);
        }

        /**
         * Set regex to find
         */
        @NonNls
        public ReplaceAll what(@Language(value = "RegExp") @NotNull String sought) {
            this.sought = sought;
            return this;
        }

        /**
         * Set replace string
         */
        public ReplaceAll with(@NotNull String replacement) {
            this.replacement = replacement;
            return this;
        }

        /**
         * Perform the replacement
         */
        public ReplaceAll perform() {
            where = PATTERN_CACHE.computeIfAbsent(sought, (ignored) -> Pattern.compile(sought))
                    .matcher(where).replaceAll(replacement);
            return this;
        }

        @Override
        public String toString() {
            return where;
        }
    }
}

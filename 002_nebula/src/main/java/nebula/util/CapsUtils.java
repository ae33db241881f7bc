/*
 * Changes the letter case of a string to sentence, title, upper or lower case with ICU, then
 * restores the listed spelling of any word on that mode's ignore list. Callers pass either an
 * IgnoreCapsModelOwner, whose root holds one list per mode, or the list and a locale directly;
 * ASWRITTEN returns the text untouched.
 */
package nebula.util;

import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.text.RuleBasedBreakIterator;
import com.ibm.icu.util.ULocale;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import nebula.core.content.ignore.IgnoreCapsModelOwner;
import nebula.core.content.ignore.IgnoreForMode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CapsUtils {
    public static final ULocale DEFAULT_LOCALE = ULocale.ROOT;

    @NotNull
    public static String toSentenceCase(@NotNull String str, @NotNull ULocale locale) {
        // Sentence break iteration with TITLECASE_NO_LOWERCASE uppercases only the first letter of
        // each sentence and leaves every other letter as typed, so "the SIMPLE one" becomes "The
        // SIMPLE one".
        return UCharacter.toTitleCase(locale, str, RuleBasedBreakIterator.getSentenceInstance(locale), UCharacter.TITLECASE_NO_LOWERCASE);
    }

    @NotNull
    public static String toTitleCase(@NotNull ULocale locale, @NotNull String str) {
        // Word break iteration does the same per word, so "hasCode() method" becomes "HasCode()
        // Method".
        return UCharacter.toTitleCase(locale, str, BreakIterator.getWordInstance(locale), UCharacter.TITLECASE_NO_LOWERCASE);
    }

    @Nullable
    public static String capitalizeByModifier(@Nullable String str, @NotNull CapsModifier modifier, @Nullable IgnoreCapsModelOwner ignoreList) {
        if (str == null) return null;
        // Uses the JVM default locale, not DEFAULT_LOCALE.
        return capitalizeByModifier(str, modifier, ULocale.getDefault(), getIgnoreList(ignoreList, modifier));
    }

    @NotNull
    public static String applyIgnoreList(@NotNull String str, @NotNull CapsModifier modifier, @NotNull List<String> ignoreList) {
        // AtomicReference carries the running result through the lambda, so each listed word is
        // applied to the output of the previous one.
        AtomicReference<String> tempStr = new AtomicReference<>(str);
        ignoreList.forEach(s -> tempStr.set(TextUtils.ReplaceAll.in(tempStr.get())
                .what(CapsModifier.TITLE == modifier
                        ? "(?<!(^|-[ ]?))(?i:\\b(?<!\\.)" + Pattern.quote(s) + "\\b)" : "(?i:\\b" + Pattern.quote(s) + "\\b)")
                .with(TextUtils.getReplacementString(s))
                .perform()
                .toString()
        ));
        return tempStr.get();
    }

    @NotNull
    public static List<String> getIgnoreList(@Nullable IgnoreCapsModelOwner ignoreList, @NotNull CapsModifier modifier) {
        // A null owner, a null root, or ASWRITTEN, which the switch does not list, all yield an
        // empty immutable list.
        if (ignoreList != null) {
            IgnoreForMode ignoreForMode = ignoreList.getRoot();
            if (ignoreForMode != null) {
                switch (modifier) {
                    case SENTENCE:
                        return ignoreForMode.getSentenceList();
                    case TITLE:
                        return ignoreForMode.getTitleList();
                    case UPPER:
                        return ignoreForMode.getUpperList();
                    case LOWER:
                        return ignoreForMode.getLowerList();
                }
            }
        }
        return Collections.emptyList();
    }

    @NotNull
    public static String capitalizeByModifier(@NotNull String str, @NotNull CapsModifier modifier, @NotNull ULocale locale, @NotNull List<String> ignoreList) {
        switch (modifier) {
            case SENTENCE:
                return applyIgnoreList(toSentenceCase(str, locale), modifier, ignoreList);
            case TITLE:
                return applyIgnoreList(toTitleCase(locale, str), modifier, ignoreList);
            case UPPER:
                return applyIgnoreList(UCharacter.toUpperCase(locale, str), modifier, ignoreList);
            case LOWER:
                return applyIgnoreList(UCharacter.toLowerCase(locale, str), modifier, ignoreList);
            default:
                return str;
        }
    }

    public enum CapsModifier {
        SENTENCE("sentence"),
        TITLE("title"),
        ASWRITTEN("aswritten"),
        LOWER("lower"),
        UPPER("upper");

        private final String value;

        CapsModifier(@NotNull String value) {
            this.value = value;
        }

        @NotNull
        public String getValue() { return value; }

        @NotNull
        public static CapsModifier toEnum(@NotNull String s, Supplier<CapsModifier> defaultAction) {
            // Matching is exact and case-sensitive against the lowercase values, so "Title" falls
            // through to defaultAction, which runs only when nothing matches.
            return Arrays.stream(CapsModifier.values()).filter(value -> value.getValue().equals(s)).findFirst().orElseGet(defaultAction);
        }
    }
}

/*
 * Unit tests for Utils.getSafeBaseName, which turns arbitrary text into a lowercase,
 * hyphen-separated base name. Each test feeds input strings through checkBaseNameDefaultLocale, or
 * through checkBaseName with an explicit locale, and compares the result with an exact expected
 * string. The default-locale path reads CapsUtils.DEFAULT_LOCALE. The explicit path converts an
 * ICU ULocale to java.util.Locale before the call, so the same expectations can be checked under
 * different locales.
 */
package nebula.util

import com.ibm.icu.util.ULocale
import java.util.Locale
import org.junit.Assert
import org.junit.Test

/**
 * Extending Assert lets the helpers call assertEquals without a qualifier.
 */
class UtilsTest : Assert() {
    /**
     * Latin and symbol-only inputs: uppercase is lowercased, runs of separators collapse to a
     * single hyphen, and separators at either end are removed.
     */
    @Test
    fun testGetSafeBaseNameForLatin() {
        // An empty input must give an empty name, not a lone hyphen.
        checkBaseNameDefaultLocale("", "");
        // Percent signs survive while the other symbols are removed, so the two groups of percent
        // signs are joined by one hyphen and the symbols at both ends disappear.
        checkBaseNameDefaultLocale("%-%", ".+ =~|?\\\\<>{}][!@#/\$%^&*&^%^&**()_+_");
        checkBaseNameDefaultLocale("alala", "ALALA");
        checkBaseNameDefaultLocale("a1l2a3l4a5", "A1L2A3L4A5");
        // A hyphen already in the input is still trimmed when it is at the end, the same as any
        // other separator.
        checkBaseNameDefaultLocale("alala", "ALALA-");
        checkBaseNameDefaultLocale("alala", "ALALA----");
        checkBaseNameDefaultLocale("alala", "-ALALA");
        checkBaseNameDefaultLocale("alala", "------ALALA");
        // Each run of two underscores becomes one hyphen, giving "al-a-la" rather than doubled
        // hyphens.
        checkBaseNameDefaultLocale("al-a-la", "__AL__A__LA__");
        // random non-alphanumeric values
        checkBaseNameDefaultLocale("a-b", "a\u00a1!\u00bf?(){}[]\"'\u00b7:;.,`~@#\$^&*()_+=-\\|/<>b");
        // The same punctuation run with no letters or digits around it gives an empty result.
        checkBaseNameDefaultLocale("", "\u00a1!\u00bf?(){}[]\"'\u00b7:;.,`~@#\$^&*()_+=-\\|/<>");
    }

    /**
     * Non-Latin scripts must be kept as they are and only lowercased where the script has case.
     * Separators between words still become single hyphens.
     */
    @Test
    fun testGetSafeBaseNameForNonLatin() {
        // Latin letters directly adjacent to other scripts are not split, because no separator
        // lies between them.
        checkBaseNameDefaultLocale("alala\u722a\u54c7\u8bed\u8a00alala", "alala\u722a\u54c7\u8bed\u8a00alala");
        // Underscores become hyphens, and the existing hyphen stays a single hyphen.
        checkBaseNameDefaultLocale("ala-la-\u722a\u54c7\u8bed\u8a00-alala", "ala_la_\u722a\u54c7\u8bed\u8a00-alala");
        // Runs of plus signs and other symbols collapse to single hyphens, and those at the ends
        // are trimmed.
        checkBaseNameDefaultLocale("ala-la-\u722a\u54c7\u8bed\u8a00-alala", "++++ala+@#la+\u722a\u54c7\u8bed\u8a00+++++alala+++");
        checkBaseNameDefaultLocale("\u0161\u0165astn\u00fd-nov\u00fd-rok", "  ===```\u0160\u0165astn\u00fd NOV\u00dd rok");

        // Newlines, carriage returns, tabs and spaces all count as separators. A mixed run such as
        // space, newline, newline and tab collapses to one hyphen, and the leading and trailing
        // whitespace is dropped.
        checkBaseNameDefaultLocale("\u04411-\u043d\u043e\u0432\u044b\u043c2-\u0433\u043e\u0434\u043e\u043c-3", "\n" +
                "\r" +
                "\t" +
                "\u0421" +
                "1 " +
                "\u043d\u043e\u0432\u044b\u043c" +
                "2 \n" +
                "\n" +
                "\t" +
                "\u0433\u043e\u0434\u043e\u043c\n" +
                "\n" +
                "3" +
                "\t");

        // The leading and trailing punctuation marks are trimmed rather than turned into hyphens.
        checkBaseNameDefaultLocale("feliz-a\u00f1o-nuevo", "\u00a1Feliz A\u00d1O nuevo!");
        checkBaseNameDefaultLocale("bonne-ann\u00e9e", "Bonne ann\u00e9e");
        checkBaseNameDefaultLocale("\u0161\u0165astn\u00fd-nov\u00fd-rok", "\u0160\u0165astn\u00fd NOV\u00dd rok");
        checkBaseNameDefaultLocale("\u0441-\u043d\u043e\u0432\u044b\u043c-\u0433\u043e\u0434\u043e\u043c", "\u0421 \u041d\u043e\u0432\u044b\u043c \u0413\u043e\u0434\u043e\u043c");

        checkBaseNameDefaultLocale("feliz-ano-novo", "Feliz Ano Novo");
        checkBaseNameDefaultLocale("frohes-neues-jahr", "Frohes neues Jahr");
        checkBaseNameDefaultLocale("gle\u00f0ilegt-n\u00fdtt-\u00e1r", "Gle\u00f0ilegt N\u00ddTT \u00e1r");
        checkBaseNameDefaultLocale("\u03b5\u03c5\u03c4\u03c5\u03c7\u03b9\u03c3\u03bc\u03ad\u03bd\u03bf-\u03c4\u03bf-\u03bd\u03ad\u03bf-\u03ad\u03c4\u03bf\u03c2", "\u0395\u03c5\u03c4\u03c5\u03c7\u03b9\u03c3\u03bc\u03ad\u03bd\u03bf \u03c4\u03bf \u039d\u0388\u039f \u03ad\u03c4\u03bf\u03c2");
        checkBaseNameDefaultLocale("\u05d0-\u05d2\u05d5\u05d8-\u05d2\u05e2\u05d1\u05e2\u05e0\u05d8\u05e9\u05d8-\u05d9\u05d0", "\u05d0 " +
                "\u05d2\u05d5\u05d8" +
                " " +
                "\u05d2\u05e2\u05d1\u05e2\u05e0\u05d8\u05e9\u05d8" +
                " " +
                "\u05d9\u05d0" +
                " ");

        checkBaseNameDefaultLocale("\u65b0\u5e74\u5feb\u4e50", "\u65b0\u5e74\u5feb\u4e50");
        checkBaseNameDefaultLocale("\u65b0\u5e74\u5feb\u6a02", "\u65b0\u5e74\u5feb\u6a02");
        checkBaseNameDefaultLocale("\u0577\u0576\u0578\u0580\u0570\u0561\u057e\u0578\u0580-\u0576\u0578\u0580-\u057f\u0561\u0580\u056b", "\u0547\u0576\u0578\u0580\u0570\u0561\u057e\u0578\u0580 \u0576\u0578\u0580 \u054f\u0561\u0580\u056b");
        checkBaseNameDefaultLocale("\u10d2\u10d8\u10da\u10dd\u10ea\u10d0\u10d5\u10d7-\u10d0\u10ee\u10d0\u10da-\u10ec\u10d4\u10da\u10e1", "\u10d2\u10d8\u10da\u10dd\u10ea\u10d0\u10d5\u10d7 \u1c90\u1cae\u1c90\u1c9a \u10ec\u10d4\u10da\u10e1");

        checkBaseNameDefaultLocale("\u3042\u3051\u307e\u3057\u3066\u304a\u3081\u3067\u3068\u3046", "\u3042\u3051\u307e\u3057\u3066\u304a\u3081\u3067\u3068\u3046");
        checkBaseNameDefaultLocale("\ud55c\uad6d\uc5b4-\uc5b8\uc5b4\ud329\uc740", "\ud55c\uad6d\uc5b4 \uc5b8\uc5b4\ud329\uc740");
        checkBaseNameDefaultLocale("ch\u00fac-m\u1eebng-n\u0103m-m\u1edbi", "Ch\u00fac m\u1eebng N\u0102M m\u1edbi");

        checkBaseNameDefaultLocale("\u0633\u0646\u0629-\u062c\u062f\u064a\u062f\u0629-\u0633\u0639\u064a\u062f\u0629", "\u0633\u0646\u0629 \u062c\u062f\u064a\u062f\u0629 \u0633\u0639\u064a\u062f\u0629");
        checkBaseNameDefaultLocale("\u0646\u06cc\u0627-\u0633\u0627\u0644-\u0645\u0628\u0627\u0631\u06a9-\u06c1\u0648", "\u0646\u06cc\u0627 \u0633\u0627\u0644 \u0645\u0628\u0627\u0631\u06a9 \u06c1\u0648");

        checkBaseNameDefaultLocale("selamat-tahun-baru", "Selamat Tahun Baru");

        // The characters between the three runs each become one hyphen.
        checkBaseNameDefaultLocale("\u674e\u5967\u7d0d\u591a-\u9054-\u6587\u897f", "\u674e\u5967\u7d0d\u591a\u00b7\u9054\u00b7\u6587\u897f");
        // Punctuation between clauses becomes a hyphen, and the punctuation after the final clause
        // is dropped.
        checkBaseNameDefaultLocale("\u6211\u4eca\u5929\u65e9\u4e0a\u8d77\u5e8a\u4ee5\u540e-\u9a6c\u4e0a\u5c31\u51fa\u95e8\u4e86-\u6211\u4eca\u5929\u65e9\u4e0a\u8d77\u5e8a\u4ee5\u540e-\u9a6c\u4e0a\u5c31\u51fa\u95e8\u4e86",
                "\u6211\u4eca\u5929\u65e9\u4e0a\u8d77\u5e8a\u4ee5\u540e\uff0c" +
                        "\u9a6c\u4e0a\u5c31\u51fa\u95e8\u4e86\u3002" +
                        "\u6211\u4eca\u5929\u65e9\u4e0a\u8d77\u5e8a\u4ee5\u540e\uff0c" +
                        "\u9a6c\u4e0a\u5c31\u51fa\u95e8\u4e86\u3002");
        // Quote marks next to spaces merge with them into a single hyphen, not two.
        checkBaseNameDefaultLocale("\u5988\u5988\u8bf4-\u4e24\u5c81\u7684\u5f1f\u5f1f\u559c\u6b22-\u5e2e\u5fd9-\u6253\u626b\u5bb6\u91cc", "\u5988\u5988\u8bf4\uff1a" +
                "\u201c\u4e24\u5c81\u7684\u5f1f\u5f1f\u559c\u6b22 " +
                "\u2018\u5e2e\u5fd9\u2019 \u6253\u626b\u5bb6\u91cc\u3002\u201d");
        // The bracketed part keeps its text, and the space plus opening bracket become one hyphen.
        checkBaseNameDefaultLocale("\u4eca\u5929\u662f\u4e2d\u56fd\u65b0\u5e74-\u519c\u5386\u4e00\u6708\u4e00\u65e5", "\u4eca\u5929\u662f\u4e2d\u56fd\u65b0\u5e74" +
                " (\u519c\u5386\u4e00\u6708\u4e00\u65e5)" +
                "\u3002");
        checkBaseNameDefaultLocale("\u6211\u5f88\u559c\u6b22\u674e\u8fde\u6770\u6f14\u7684\u7535\u5f71-\u82f1\u96c4", "\u6211\u5f88\u559c\u6b22\u674e\u8fde\u6770\u6f14\u7684\u7535\u5f71" +
                "\u300a\u82f1\u96c4\u300b" +
                "\u3002");
        // The trailing run of punctuation after the last word leaves no hyphen at the end.
        checkBaseNameDefaultLocale("\u5988\u5988-\u4f60\u4e3a\u4ec0\u4e48\u6ca1\u6709\u505a\u529f\u8bfe-\u6211", "\u5988\u5988\uff1a\u4f60\u4e3a\u4ec0\u4e48\u6ca1\u6709" +
                "\u505a\u529f\u8bfe\uff1f" +
                "\u6211\uff1a\u2026\u2026");
    }

    /**
     * Case mapping depends on the locale passed in, so the same input is expected to lowercase
     * differently under the default locale and under Turkish.
     */
    @Test
    fun testGetSafeBaseNameForTurkishLowercase() {
        checkBaseNameDefaultLocale("mutlu-yillar-\u00e7\u011fii\u0307\u00f6\u015f\u00fc", "Mutlu YIllar-\u00c7\u011eI\u0130\u00d6\u015e\u00dc");
        val lTurkish = ULocale.forLocale(Locale("tr", "TR"));
        // This input has an extra closing bracket at the end. It is trimmed like any trailing
        // separator, so only the lowercasing differs from the default-locale case above.
        checkBaseName("mutlu-y\u0131llar-\u00e7\u011f\u0131i\u00f6\u015f\u00fc", "Mutlu YIllar-\u00c7\u011eI\u0130\u00d6\u015e\u00dc)", lTurkish);
    }

    /**
     * Digits outside ASCII are kept unchanged, like the ASCII digits in the Latin tests.
     */
    @Test
    fun testGetSafeBaseNameForLanguagesWithUnusualNumbers() {
        checkBaseNameDefaultLocale("\u0661\u0663\u0663\u0664\u0665", "\u0661\u0663\u0663\u0664\u0665");
    }

    /**
     * Words containing combining marks must come through with every code point intact. Only the
     * spaces and final punctuation change.
     */
    @Test
    fun testGetSafeBaseNameForLanguagesWithLetterMarks() {
        checkBaseNameDefaultLocale("\u0928\u090f-\u0938\u093e\u0932-\u0915\u0940-\u0936\u0941\u092d\u0915\u093e\u092e\u0928\u093e\u090f\u0901", "\u0928\u090f \u0938\u093e\u0932 \u0915\u0940 \u0936\u0941\u092d\u0915\u093e\u092e\u0928\u093e\u090f\u0901");
        // The input uses uppercase hex escapes and the expectation lowercase ones, but the code
        // points are identical, so this checks that no mark is altered.
        checkBaseNameDefaultLocale("\u0928\u092f\u093e\u0901-\u092c\u0930\u094d\u0937\u0915\u094b-\u0936\u0941\u092d\u0915\u093e\u092e\u0928\u093e", "\u0928\u092f\u093E\u0901 \u092C\u0930\u094D\u0937\u0915\u094B \u0936\u0941\u092D\u0915\u093E\u092E\u0928\u093E");
        checkBaseNameDefaultLocale("\u0928\u0935\u0940\u0928-\u0935\u0930\u094d\u0937\u093e\u091a\u094d\u092f\u093e-\u0936\u0941\u092d\u0947\u091a\u094d\u091b\u093e", "\u0928\u0935\u0940\u0928 \u0935\u0930\u094d\u0937\u093E\u091A\u094d\u092F\u093E \u0936\u0941\u092D\u0947\u091A\u094D\u091B\u093E");
        checkBaseNameDefaultLocale("\u0c28\u0c42\u0c24\u0c28-\u0c38\u0c02\u0c35\u0c24\u0c4d\u0c38\u0c30-\u0c36\u0c41\u0c2d\u0c3e\u0c15\u0c3e\u0c02\u0c15\u0c4d\u0c37\u0c32\u0c41", "\u0c28\u0c42\u0c24\u0c28 \u0c38\u0c02\u0c35\u0c24\u0c4d\u0c38\u0c30 \u0c36\u0c41\u0c2d\u0c3e\u0c15\u0c3e\u0c02\u0c15\u0c4d\u0c37\u0c32\u0c41");
        checkBaseNameDefaultLocale("\u09b6\u09c1\u09ad-\u09a8\u09ac-\u09ac\u09b0\u09cd\u09b7", "\u09B6\u09C1\u09AD \u09A8\u09AC \u09AC\u09B0\u09CD\u09B7");
        // The semicolon followed by a space collapses to one hyphen, and the final character after
        // the last word is dropped.
        checkBaseNameDefaultLocale("\u0938\u0942\u0930\u094d\u092f\u093e\u0938\u094d\u0924-\u0939\u094b-\u0917\u092f\u093e-\u0932\u093e\u0932\u093f\u092e\u093e-\u0915\u093e-" +
                "\u0938\u094d\u0925\u093e\u0928-\u0905\u0901\u0927\u0947\u0930\u0947-\u0928\u0947-" +
                "\u0932\u0947-\u0932\u093f\u092f\u093e", "\u0938\u0942\u0930\u094D\u092F\u093E\u0938\u094D\u0924" +
                " \u0939\u094B \u0917\u092F\u093E; " +
                "\u0932\u093E\u0932\u093F\u092E\u093E" +
                " \u0915\u093E \u0938\u094D\u0925\u093E\u0928" +
                " \u0905\u0901\u0927\u0947\u0930\u0947 \u0928\u0947" +
                " \u0932\u0947 \u0932\u093F\u092F\u093E\u0964");

        // The same strings are rerun under explicit locales matching their scripts. The expected
        // results equal the default-locale ones, so for these scripts the chosen locale does not
        // change the output.
        var tLanguage = ULocale.forLocale(Locale("hi", "IN"));
        checkBaseName("\u0928\u090f-\u0938\u093e\u0932-\u0915\u0940-\u0936\u0941\u092d\u0915\u093e\u092e\u0928\u093e\u090f\u0901", "\u0928\u090f \u0938\u093e\u0932 \u0915\u0940 \u0936\u0941\u092d\u0915\u093e\u092e\u0928\u093e\u090f\u0901", tLanguage);
        tLanguage = ULocale.forLocale(Locale("ne", "NP"));
        checkBaseName("\u0928\u092f\u093e\u0901-\u092c\u0930\u094d\u0937\u0915\u094b-\u0936\u0941\u092d\u0915\u093e\u092e\u0928\u093e", "\u0928\u092f\u093E\u0901 \u092C\u0930\u094D\u0937\u0915\u094B \u0936\u0941\u092D\u0915\u093E\u092E\u0928\u093E", tLanguage);
        tLanguage = ULocale.forLocale(Locale("mr", "IN"));
        checkBaseName("\u0928\u0935\u0940\u0928-\u0935\u0930\u094d\u0937\u093e\u091a\u094d\u092f\u093e-\u0936\u0941\u092d\u0947\u091a\u094d\u091b\u093e", "\u0928\u0935\u0940\u0928 \u0935\u0930\u094d\u0937\u093E\u091A\u094D\u092F\u093E \u0936\u0941\u092D\u0947\u091A\u094D\u091B\u093E", tLanguage);
        tLanguage = ULocale.forLocale(Locale("te", "IN"));
        checkBaseName("\u0c28\u0c42\u0c24\u0c28-\u0c38\u0c02\u0c35\u0c24\u0c4d\u0c38\u0c30-\u0c36\u0c41\u0c2d\u0c3e\u0c15\u0c3e\u0c02\u0c15\u0c4d\u0c37\u0c32\u0c41", "\u0c28\u0c42\u0c24\u0c28 \u0c38\u0c02\u0c35\u0c24\u0c4d\u0c38\u0c30 \u0c36\u0c41\u0c2d\u0c3e\u0c15\u0c3e\u0c02\u0c15\u0c4d\u0c37\u0c32\u0c41", tLanguage);
        tLanguage = ULocale.forLocale(Locale("bn", "BD"));
        checkBaseName("\u09b6\u09c1\u09ad-\u09a8\u09ac-\u09ac\u09b0\u09cd\u09b7", "\u09B6\u09C1\u09AD \u09A8\u09AC \u09AC\u09B0\u09CD\u09B7", tLanguage);

        // The sentence case from above is repeated under an explicit locale, with the same
        // expected result as under the default locale.
        tLanguage = ULocale.forLocale(Locale("hi", "IN"))
        checkBaseName("\u0938\u0942\u0930\u094d\u092f\u093e\u0938\u094d\u0924-\u0939\u094b-\u0917\u092f\u093e-\u0932\u093e\u0932\u093f\u092e\u093e-\u0915\u093e-" +
                "\u0938\u094d\u0925\u093e\u0928-\u0905\u0901\u0927\u0947\u0930\u0947-\u0928\u0947-" +
                "\u0932\u0947-\u0932\u093f\u092f\u093e", "\u0938\u0942\u0930\u094D\u092F\u093E\u0938\u094D\u0924" +
                " \u0939\u094B \u0917\u092F\u093E; " +
                "\u0932\u093E\u0932\u093F\u092E\u093E" +
                " \u0915\u093E \u0938\u094D\u0925\u093E\u0928" +
                " \u0905\u0901\u0927\u0947\u0930\u0947 \u0928\u0947" +
                " \u0932\u0947 \u0932\u093F\u092F\u093E\u0964", tLanguage)
    }

    /**
     * Shared helper for the default-locale cases: it passes the test input as id, along with
     * CapsUtils.DEFAULT_LOCALE, to checkBaseName.
     */
    private fun checkBaseNameDefaultLocale(expected: String, id: String) {
            val tLanguage = CapsUtils.DEFAULT_LOCALE;
            checkBaseName(expected, id, tLanguage);
    }

    /**
     * Converts the ICU locale to java.util.Locale with toLocale because getSafeBaseName takes the
     * Java type. The third argument is always null in these tests, so every expectation holds only
     * for that case.
     */
    private fun checkBaseName(expected: String, id: String, locale: ULocale) {
            val actual = Utils.getSafeBaseName(id, locale.toLocale(), null)
            // The expected value comes first so that a failure message reports the two strings the
            // right way round.
            assertEquals(expected, actual)
    }
}

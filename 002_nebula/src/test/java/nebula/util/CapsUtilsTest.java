package nebula.util;

import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

import static nebula.util.CapsUtils.capitalizeByModifier;

public class CapsUtilsTest {
    @Test
    public void toTitleCaseTest() {
        // Ignore the definite (the), an, a, to the, of the, for, as, at, and, etc.
        final ArrayList<String> ignoreList = new ArrayList<>();
        ignoreList.add("a"); // At the beginning is fine be drops anywhere else
        ignoreList.add("an"); // at the beginning drops anywhere else
        ignoreList.add("and");  // at the beginning drops anywhere else
        ignoreList.add("as"); // at the beginning is fine be drops anywhere else
        ignoreList.add("at"); // at the beginning is fine be drops anywhere else
        ignoreList.add("for"); // at the beginning is fine be drops anywhere else
        ignoreList.add("the"); // at the beginning is fine be drops anywhere else
        ignoreList.add("to"); // at the beginning is fine be drops anywhere else
        ignoreList.add("of"); // at the beginning is fine be drops anywhere else

        // "the" at the start of the title keeps its capital because of the start-of-string
        // lookbehind.
        Assert.assertEquals("The Simple Title", capitalizeByModifier("the simple title", CapsUtils.CapsModifier.TITLE, ULocale.ENGLISH, ignoreList));
        // Mid-title "The" is matched case-insensitively and restored to the listed lower-case
        // "the".
        Assert.assertEquals("The Simple Title With the Article", capitalizeByModifier("the simple title with The Article", CapsUtils.CapsModifier.TITLE, ULocale.ENGLISH, ignoreList));
        // The apostrophe is a word boundary, but "s" is not listed, so "Bob's" stays intact.
        Assert.assertEquals("The Title of Bob's Page", capitalizeByModifier("the title of Bob's page", CapsUtils.CapsModifier.TITLE, ULocale.ENGLISH, ignoreList));
        // Only the first letter is raised, so "hasCode()" becomes "HasCode()" with the inner
        // capital kept.
        Assert.assertEquals("The Title With HasCode() Method", capitalizeByModifier("the title with hasCode() method", CapsUtils.CapsModifier.TITLE, ULocale.ENGLISH, ignoreList));
        // Listed "a", "of" and "an" drop to lower case mid-title while the unlisted "In" and
        // "NASA's" are left alone.
        Assert.assertEquals("In a First Test of Its Planetary Defense Efforts, NASA's Going to Shove an Asteroid", capitalizeByModifier("In a first test of its planetary defense efforts, NASA's going to shove an asteroid", CapsUtils.CapsModifier.TITLE, ULocale.ENGLISH, ignoreList));
    }

    @Test
    public void toSentenceCaseTest() {
        final ArrayList<String> ignoreList = new ArrayList<>();
        ignoreList.add("test");

        Assert.assertEquals("The simple sentence", capitalizeByModifier("the simple sentence", CapsUtils.CapsModifier.SENTENCE, ULocale.ENGLISH, Collections.emptyList()));
        // The listed word is restored even at the start of the sentence, since only title mode
        // protects the opening word.
        Assert.assertEquals("test the SIMPLE sentence", capitalizeByModifier("test the SIMPLE sentence", CapsUtils.CapsModifier.SENTENCE, ULocale.ENGLISH, ignoreList));
        // No space after the first period means ICU sees one sentence, so "the second" stays lower
        // case; "... the third" is not capitalized either.
        Assert.assertEquals("The SIMPLE sentence.the second sentence... the third sentence.", capitalizeByModifier("the SIMPLE sentence.the second sentence... the third sentence.", CapsUtils.CapsModifier.SENTENCE, ULocale.ENGLISH, Collections.emptyList()));
        Assert.assertEquals("The S.I.M.P.L.E. sentence.the second sentence... the third sentence.", capitalizeByModifier("the S.I.M.P.L.E. sentence.the second sentence... the third sentence.", CapsUtils.CapsModifier.SENTENCE, ULocale.ENGLISH, Collections.emptyList()));
    }

    @Test
    public void toUpperCaseTest() {
        final ArrayList<String> ignoreList = new ArrayList<>();
        ignoreList.add("ignore");

        Assert.assertEquals("THE SIMPLE STRING", capitalizeByModifier("the simple String", CapsUtils.CapsModifier.UPPER, ULocale.ENGLISH, Collections.emptyList()));
        // Listed words are put back in lower case after the whole string is upper-cased.
        Assert.assertEquals("ignore THE SIMPLE STRING WITH ignore", capitalizeByModifier("ignore the simple String with ignore", CapsUtils.CapsModifier.UPPER, ULocale.ENGLISH, ignoreList));
    }

    @Test
    public void toLowerCaseTest() {
        final ArrayList<String> ignoreList = new ArrayList<>();
        ignoreList.add("IGNORE");

        Assert.assertEquals("the simple string", capitalizeByModifier("THE sIMPLe STRING", CapsUtils.CapsModifier.LOWER, ULocale.ENGLISH, Collections.emptyList()));
        // The reverse for lower case: the listed upper-case word survives.
        Assert.assertEquals("the simple string with IGNORE", capitalizeByModifier("THE sIMPLe STRING with IGNORE", CapsUtils.CapsModifier.LOWER, ULocale.ENGLISH, ignoreList));
    }

    @Test
    public void aswrittenCaseTest() {
        // ASWRITTEN leaves mixed case untouched.
        Assert.assertEquals("the Simple stRing", capitalizeByModifier("the Simple stRing", CapsUtils.CapsModifier.ASWRITTEN, ULocale.ENGLISH, Collections.emptyList()));
    }
}

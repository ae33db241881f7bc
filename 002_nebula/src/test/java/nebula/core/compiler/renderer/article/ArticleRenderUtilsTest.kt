/*
 * Tests ArticleRenderUtils.escapePotentiallyEscapedText through the escapeHtml helper. Plain text
 * must pass unchanged, HTML special characters and Latin-1 letters must become named entities, and
 * escaping already escaped text must change nothing. The performance test builds seeded
 * pseudo-random texts of growing size from word and case fragments and logs each call's time at
 * debug level. For the smaller sizes it also compares the result with the legacy implementation.
 */
package nebula.core.compiler.renderer.article

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Ref
import kotlin.random.Random
import kotlin.time.TimeSource
import org.junit.Assert
import org.junit.Test

class ArticleRenderUtilsTest : Assert() {
    @Test
    fun escapeSimpleCases() {
        assertEquals("", escapeHtml(""))
        assertEquals("quick brown fox jumps over the lazy dog", escapeHtml("quick brown fox jumps over the lazy dog"))
        assertEquals("aBCd efg-42 654 zY_X", escapeHtml("aBCd efg-42 654 zY_X"))
        assertEquals("List&lt;String&gt; has one type parameter, but Map&lt;String, Integer&gt; has 2",
                escapeHtml("List<String> has one type parameter, but Map<String, Integer> has 2"))
        assertEquals("Proctor&amp;Gamble", escapeHtml("Proctor&Gamble"))
        // Only the quotes are escaped; the Cyrillic letters pass through unchanged.
        assertEquals("He said &quot;Поехали!&quot;", escapeHtml("He said \"Поехали!\""))
    }

    @Test
    fun escapeExoticCharacters() {
        // Latin-1 letters are expected as named entities rather than numeric ones.
        assertEquals("&Agrave;&micro;&oslash;&THORN;", escapeHtml("ÀµøÞ"))
    }

    @Test
    fun escapeAlreadyEscapedText() {
        val cases = arrayOf(
                "List<String>",
                "Map<Pair<K,V>,List<String>>",
                " \"bread\", 'butter' & `Rabinovich` and sons ",
                "ÀµøÞ",
        )
        for (c in cases) {
            // The first result must be non-null, and escaping it again must return it unchanged;
            // for example, &lt; must not become &amp;lt;.
            val firstEscape = escapeHtml(c)!!
            val secondEscape = escapeHtml(firstEscape)
            assertEquals("for `$c`", firstEscape, secondEscape)
        }
    }

    @Test
    fun escapeAlreadyEscapedTextPerformance() {
        // The cases mix raw text, complete entities and entity names without a closing semicolon,
        // so both forms go through the new and legacy code.
        val cases = arrayOf(
                "List<String>",
                "Map<Pair<K,V>,List<String>>",
                " \"bread\", 'butter' & `Rabinovich` and sons ",
                "ÀµøÞ",
                "&Agrave;&micro;&oslash;&THORN;",
                "&Agrave &micro &oslash &THORN",
                "&lt;",
                "&lt ",
                "&gt;",
                "&gt ",
                "&lt; something &gt;",
        )
        val texts = arrayOf("Lorem", "ipsum dolor sit amet,", "consectetur adipiscing elit,")

        // Each size n is the number of word and case pairs appended, so text length grows roughly
        // linearly with n.
        for (n in listOf(10, 100, 1000, 2000, 5000, 7000)) {
            val text = createText(texts, cases, n)
            val res = Ref.create<String>()
            val mark = TimeSource.Monotonic.markNow()
            res.set(ArticleRenderUtils.escapePotentiallyEscapedText(text))
            val time = mark.elapsedNow()
            with(Logger.getInstance(ArticleRenderUtilsTest::class.java)) { if (isDebugEnabled) debug("N $n, length: ${text.length}, time spent: $time") }
            // Of the listed sizes, only 10 to 2000 are checked against the legacy version; 5000
            // and 7000 are only timed.
            if (n < 3000) { // Check that new implementation is aligned with it's legacy counterpart
                assertEquals("for size: $n", ArticleRenderUtils.escapePotentiallyEscapedText_legacy(text), res.get())
            }
        }

    }

    private fun escapeHtml(html: String): String? {
        return ArticleRenderUtils.escapePotentiallyEscapedText(html)
    }

    companion object {
        private fun randomElement(texts: Array<String>, rnd: Random): String {
            return texts[rnd.nextInt(texts.size)]
        }

        private fun createText(texts: Array<String>, cases: Array<String>, n: Int): String {
            // The fixed seed makes the generated text the same on every run, so a mismatch can be
            // reproduced.
            val rnd = Random(424242)
            val text = StringBuilder()
            repeat(n) {
                text.append(randomElement(texts, rnd)).append(" ")
                text.append(randomElement(cases, rnd)).append(" ")
            }
            return text.toString()
        }
    }
}

/*
 * Checks how TokenFilter renders and combines filters. toStringSorted drops duplicate names, sorts
 * them, and writes negation once as a leading "!". An empty filter prints "all", and a bare "!"
 * prints unchanged.
 */
package nebula.util

import org.junit.Assert.assertEquals
import org.junit.Test

class TokenFilterTest {

    @Test
    fun testSortedStringEmptyFilter() {
        val parsed = TokenFilter.from("", null)
        assertEquals("all", parsed.toStringSorted())
    }

    @Test
    fun testSortedStringInvalidEmptyNegatedFilter() {
        val parsed = TokenFilter.from("!", null)
        assertEquals("!", parsed.toStringSorted())
    }

    @Test
    fun testSortedStringValidPositiveFilter() {
        val parsed = TokenFilter.from(" c , empty, a, d, b, a, gg", null)
        assertEquals("a,b,c,d,empty,gg", parsed.toStringSorted())
    }

    @Test
    fun testSortedStringValidNegatedFilter() {
        val parsed = TokenFilter.from("!c , empty, a, d, b, a, gg", null)
        assertEquals("!a,b,c,d,empty,gg", parsed.toStringSorted())
    }

    @Test
    fun testSortedStringNegatedFilterWithMisplacedNegation() {
        // Scattered "!" markers on separate tokens collapse into a single prefix in the sorted
        // string.
        val parsed = TokenFilter.from(" !c , !empty, a, !d, !b, a, gg", null)
        assertEquals("!a,b,c,d,empty,gg", parsed.toStringSorted())
    }

    @Test
    fun testExtendPlainFilterWithPlainFilter() {
        val extended = TokenFilter.from("a", null).extend(TokenFilter.from("b", null))
        // This relies on TokenFilter equality: extending "a" with "b" must equal parsing "a,b"
        // directly.
        assertEquals(TokenFilter.from("a,b", null), extended)
    }
}

/*
 * Pins how TokenFilterParser.parse reads a comma-separated filter. Blank input gives no tokens and
 * no negation, and spaces around names are trimmed. "empty" is flagged as a special token, and a
 * "!" placed anywhere sets negation for the whole filter.
 */
package nebula.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TokenFilterParserTest {

    @Test
    fun testParseEmptyString() {
        val parsed = TokenFilterParser.parse("")
        assertEquals(0, parsed.tokens.size)
        assertFalse(parsed.isNegated)
    }

    @Test
    fun testParseBlankString() {
        val parsed = TokenFilterParser.parse("   ")
        assertEquals(0, parsed.tokens.size)
        assertFalse(parsed.isNegated)
    }

    @Test
    fun testTrailingNegation() {
        // A lone trailing "!" adds no token of its own, yet it still marks the whole filter as
        // negated.
        val parsed = TokenFilterParser.parse("  a , !")
        assertEquals(1, parsed.tokens.size)
        assertEquals("a", parsed.tokens[0].name)
        assertFalse(parsed.tokens[0].isNegated)
        assertTrue(parsed.tokens[0].isValid())
        assertTrue(parsed.isNegated)
        assertEquals(setOf("a"), parsed.tokenNames)
    }

    @Test
    fun testValidNonNegatedFilter() {
        val parsed = TokenFilterParser.parse("a,b,empty")
        assertEquals(3, parsed.tokens.size)
        assertEquals(setOf("a", "b", "empty"), parsed.tokenNames)
        assertFalse(parsed.isNegated)
        assertTrue(parsed.tokens.all { it.isValid() })
        assertTrue(parsed.tokens[2].isEmptyToken)
    }

    @Test
    fun testValidNegatedFilter() {
        // Only the leading "!" appears here, and it negates the filter without leaving its name
        // tokens negated. Names may contain '-', '_' and digits.
        val parsed = TokenFilterParser.parse("  ! abc, empty , d, e-f_14  , g")
        assertEquals(5, parsed.tokens.size)
        // tokenNames is compared as a set, so order isn't checked here. The tokens list keeps
        // input order, which is why index 1 is "empty".
        assertEquals(setOf("abc", "d", "e-f_14", "g", "empty"), parsed.tokenNames)
        assertTrue(parsed.isNegated)
        assertTrue(parsed.tokens.all { it.isValid() })
        assertTrue(parsed.tokens[1].isEmptyToken)
    }

    @Test
    fun testValidNegatedFilterWithMisplacedNegation() {
        // A "!" on a later token is kept on that token, as tokens[2] shows, and also makes the
        // parsed filter negated.
        val parsed = TokenFilterParser.parse("a,!b,!empty")
        assertEquals(3, parsed.tokens.size)
        assertTrue(parsed.isNegated)
        assertTrue(parsed.tokens.all { it.isValid() })
        assertTrue(
            parsed.tokens[2].run {
                isEmptyToken && isNegated
            }
        )
    }
}

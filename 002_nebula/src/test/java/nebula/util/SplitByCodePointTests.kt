/*
 * Pins down the behaviour of String.chunkWithEntities. It cuts text into consecutive chunks of at
 * most the given size, and the last chunk holds the remainder. An HTML entity such as &aacute;
 * counts as one unit and is never split. In every case shown, joining the chunks gives back the
 * input.
 */
package nebula.util

import org.junit.Assert.assertEquals
import org.junit.Test

class SplitByCodePointTests {

    @Test
    fun splitByCodePoint___basic_ASCII_characters() {
        val input = "Hello, world!"
        // The thirteen characters split as 8 + 5.
        val expected = listOf("Hello, w", "orld!")
        val result = input.chunkWithEntities(8)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___single_character_chunks() {
        val input = "abcdefg"
        val expected = listOf("a", "b", "c", "d", "e", "f", "g")
        val result = input.chunkWithEntities(1)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___no_split_needed() {
        val input = "short"
        val expected = listOf("short")
        val result = input.chunkWithEntities(10)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___unicode_characters() {
        val input = "こんにちは世界" // Japanese characters
        // The seven characters split as 6 + 1.
        val expected = listOf("こんにちは世", "界")
        val result = input.chunkWithEntities(6)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___mixed_ASCII_and_unicode() {
        val input = "Hello, 世界!"
        // "Hello," fills six units, and the space stays at the start of the second chunk.
        val expected = listOf("Hello,", " 世界!")
        val result = input.chunkWithEntities(6)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___HTML_entities() {
        val input = "This is &aacute; test"
        val expected = listOf("This is &aacute;", " test")
        // "This is " is eight units, and the whole entity is the ninth, so it is not cut.
        val result = input.chunkWithEntities(9)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___many_HTML_entities() {
        val input = "&aacute;&aacute;&aacute;&aacute;&aacute;&aacute;&aacute;"
        val expected = listOf(
            "&aacute;&aacute;",
            "&aacute;&aacute;",
            "&aacute;&aacute;",
            "&aacute;"
        )
        // Each entity is one unit, so size 2 gives two entities per chunk and the seventh is left
        // alone.
        val result = input.chunkWithEntities(2)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___empty_string() {
        val input = ""
        // Empty input gives no chunks, not a list with one empty string.
        val expected = emptyList<String>()
        val result = input.chunkWithEntities(5)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___chunk_size_is_zero() {
        // A size of zero is rejected with IllegalArgumentException rather than giving an empty or
        // endless result.
        org.junit.Assert.assertThrows(IllegalArgumentException::class.java) {
            "Hello".chunkWithEntities(0)
        }
    }

    @Test
    fun splitByCodePoint___chunk_size_larger_than_string_length() {
        val input = "test"
        val expected = listOf("test")
        val result = input.chunkWithEntities(100)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___string_with_only_spaces() {
        val input = "     "
        // Spaces are kept as they are, so five spaces split as 2 + 2 + 1.
        val expected = listOf("  ", "  ", " ")
        val result = input.chunkWithEntities(2)
        assertEquals(expected, result)
    }

    @Test
    fun splitByCodePoint___string_with_repeating_characters() {
        val input = "aaaaa"
        val expected = listOf("aa", "aa", "a")
        val result = input.chunkWithEntities(2)
        assertEquals(expected, result)
    }
}

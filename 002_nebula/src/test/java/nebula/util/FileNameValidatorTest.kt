/*
 * Unit tests for the String? extensions getValidFileName and cut, each run on both Latin and
 * Cyrillic input. Each case passes a literal string and checks the exact result or, where part of
 * the result varies, its length or a regex. Together they fix how disallowed characters become
 * underscores, how underscores are trimmed at both ends and how length is capped.
 */
package nebula.util

import junit.framework.TestCase.assertEquals
import junit.framework.TestCase.assertTrue
import org.junit.Test

class FileNameValidatorTest {
    @Test
    fun Test_null_Input(){
        val result = (null as String?).getValidFileName()
        // A null receiver yields a single underscore, while the empty string in the next case
        // stays empty.
        assertEquals("_", result)
    }

    @Test
    fun Test_empty_Input(){
        val result = "".getValidFileName()
        assertEquals("", result)
    }

    @Test
    fun Test_invalid_Characters(){
        val result1 = "file:name?with\\invalid/characters*".getValidFileName()
        val result2 = "файл:имя?с\\неверными/символами*".getValidFileName()

        // Each of : ? \ / * becomes an underscore; the final * turns into _ and is then trimmed,
        // so the result ends in characters.
        assertEquals("file_name_with_invalid_characters", result1)
        assertEquals("файл_имя_с_неверными_символами", result2)
    }
    @Test
    fun Test_leading_Underscores(){
        val result1 = "___some_file_name".getValidFileName()
        val result2 = "___какой_то_файл".getValidFileName()

        assertEquals("some_file_name", result1)
        assertEquals("какой_то_файл", result2)
    }

    @Test
    fun Test_trailing_Underscores(){
        val result1 = "another_file_name____".getValidFileName()
        val result2 = "другой_файл____".getValidFileName()

        assertEquals("another_file_name", result1)
        assertEquals("другой_файл", result2)
    }

    @Test
    fun Test_Max_Length_Exceeded(){
        val result1 = ("a".repeat(100)).getValidFileName()
        val result2 = ("б".repeat(100)).getValidFileName()

        // One hundred identical letters come back as exactly 61 characters, in both alphabets.
        assertEquals(61, result1.length)
        assertEquals(61, result2.length)
    }

    @Test
    fun Test_Valid_File_Name(){
        val result1 = "my_valid_file123.txt".getValidFileName()
        val result2 = "мой_допустимый_файл123.txt".getValidFileName()

        // The dot is replaced too, so .txt ends up as _txt.
        assertEquals("my_valid_file123_txt", result1)
        assertEquals("мой_допустимый_файл123_txt", result2)
    }


    @Test
    fun cut___input_longer_than_maxLength(){
        val maxLength = 20
        val input1 = "This_is_a_very_long_file_name.txt"
        // The first 20 characters, This_is_a_very_long_, are kept and followed by an integer that
        // may be negative; the Cyrillic input keeps Это_очень_длинное_им the same way.
        val expectedOutput1Pattern = "^This_is_a_very_long_-?\\d+$"

        val input2 = "Это_очень_длинное_имя_файла.txt"
        val expectedOutput2Pattern = "^Это_очень_длинное_им-?\\d+$"
        val result1 = input1.cut(maxLength)
        val result2 = input2.cut(maxLength)

        assertTrue("Expected latin string to start with $expectedOutput1Pattern, but got $result1", expectedOutput1Pattern.toRegex().matches(result1))
        assertTrue("Expected cyrillic string to start with $expectedOutput2Pattern, but got $result2", expectedOutput2Pattern.toRegex().matches(result2))
    }

}

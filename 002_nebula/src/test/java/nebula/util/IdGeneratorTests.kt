/*
 * Unit tests for IdGenerator: lookup by name through safeValueOf, and the id each generator
 * variant makes from a title. A private helper runs generateId on one input and compares the exact
 * string, and each case calls it with one variant. The last case checks that the Random variant
 * does not repeat across many calls with the same input.
 */
package nebula.util

import junit.framework.TestCase.assertEquals
import nebula.core.model.IdGenerator
import org.junit.Test

// TODO-fine IdGeneratorTests - Сделать тест на каждый var IdGenerator, который можем
// генерить одинаковые ID ещё.
class IdGeneratorTests {
    @Test
    fun safeValueOf_returns_correct_IdGenerator_for_valid_names() {
        // Lookup keys are upper snake case names, and each maps to its camel case variant.
        assertEquals(IdGenerator.LowerCaseDashes, IdGenerator.safeValueOf("LOWER_CASE_DASHES"))
        assertEquals(IdGenerator.UrlEncodePlus, IdGenerator.safeValueOf("URL_ENCODE_PLUS"))
        assertEquals(IdGenerator.UrlEncodePercent, IdGenerator.safeValueOf("URL_ENCODE_PERCENT"))
        assertEquals(IdGenerator.LowerCaseDashesDotRemove, IdGenerator.safeValueOf("LOWER_CASE_DASHES_DOT_REMOVE"))
        assertEquals(IdGenerator.LowerCaseDashesInternational, IdGenerator.safeValueOf("LOWER_CASE_DASHES_INTERNATIONAL"))

    }

    @Test
    fun safeValueOf_returns_default_for_invalid_or_null_names() {
        // Unknown names and null both fall back to DEFAULT instead of failing.
        assertEquals(IdGenerator.DEFAULT, IdGenerator.safeValueOf("INVALID_NAME"))
        assertEquals(IdGenerator.DEFAULT, IdGenerator.safeValueOf(null))
    }

    private fun testIdGeneration(generator: IdGenerator, input: String, expectedOutput: String) {
        val actualOutput = generator.generateId(input)
        assertEquals(expectedOutput, actualOutput)
    }

    @Test
    fun testLowerCaseDashesBasic() {
        testIdGeneration(IdGenerator.LowerCaseDashes, "Hello World!", "hello-world")
    }

    @Test
    fun testLowerCaseDashesWithNumbers() {
        testIdGeneration(IdGenerator.LowerCaseDashes, "123-Test", "123-test")
    }

    @Test
    fun testLowerCaseDashesWithSpecialChars() {
        testIdGeneration(IdGenerator.LowerCaseDashes, "This is a #test*", "this-is-a-test")
    }

    @Test
    fun testLowerCaseDashesWithInternationalChars() {
        // The á is dropped, leaving ol, and the comma and space become a single dash.
        testIdGeneration(IdGenerator.LowerCaseDashes, "Olá, mundo!", "ol-mundo")
    }

    @Test
    fun testUrlEncodePlusBasic() {
        // Spaces become plus signs and ! becomes %21, while letter case is kept.
        testIdGeneration(IdGenerator.UrlEncodePlus, "Hello World!", "Hello+World%21")
    }

    @Test
    fun testUrlEncodePlusWithSpecialChars() {
        // The # is percent-encoded as %23, but * stays as it is.
        testIdGeneration(IdGenerator.UrlEncodePlus, "This is a #test*", "This+is+a+%23test*")
    }

    @Test
    fun testUrlEncodePercentBasic() {
        // Same input as the plus variant, but here a space becomes %20 instead of +.
        testIdGeneration(IdGenerator.UrlEncodePercent, "Hello World!", "Hello%20World%21")
    }

    @Test
    fun testUrlEncodePercentWithSpecialChars() {
        testIdGeneration(IdGenerator.UrlEncodePercent, "This is a #test*", "This%20is%20a%20%23test*")
    }

    @Test
    fun testLowerCaseDashesDotRemoveBasic() {
        // Dots are removed outright, so Hello.World! joins into helloworld with no dash.
        testIdGeneration(IdGenerator.LowerCaseDashesDotRemove, "Hello.World!", "helloworld")
    }

    @Test
    fun testLowerCaseDashesInternationalBasic() {
        // The international variant keeps the Devanagari letters, turns the space into a dash and
        // strips the !.
        testIdGeneration(IdGenerator.LowerCaseDashesInternational, "नमस्ते दुनिया!", "नमस्ते-दुनिया")
    }

    @Test
    fun Random_IdGenerator_generates_unique_IDs() {
        val generator = IdGenerator.Random
        val usedIds = mutableSetOf<String>()
        // Every one of the 1000 ids, all made from the same input, must differ from all earlier
        // ones.
        val count = 1000

        repeat(count) {
            val id = generator.generateId("test")
            assert(id !in usedIds) { "Generated ID $id is not unique." }
            usedIds.add(id)
        }
    }
}

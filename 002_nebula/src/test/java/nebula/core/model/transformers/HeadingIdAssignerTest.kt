/*
 * Checks each IdGenerator mode by turning heading strings into ids and comparing them with the
 * expected ids. Each test builds a map from heading to expected id and passes it, together with
 * one mode, to checkAssignedIdentifiers, which asserts every entry. Several headings repeat across
 * the tests, so the maps show how the modes differ on the same input.
 */
package nebula.core.model.transformers

import nebula.core.model.IdGenerator
import org.junit.Assert
import org.junit.Test

class HeadingIdAssignerTest {
    @Test
    fun testLowerCaseDashesAssigner() {
        // In this mode only ASCII letters and digits remain. Each run of other characters becomes
        // one dash, and leading or trailing dashes are dropped, so "--?:-((){}" and headings with
        // no ASCII letters give an empty id. For example, "Angélica" becomes "ang-lica".
        val headings = mapOf(
                "Simple ASCII header" to "simple-ascii-header",
                "A more complex \"header\". With punctuation! (And -- with dashes)" to "a-more-complex-header-with-punctuation-and-with-dashes",
                "--?:-((){}" to "",
                "A\\header;complex.punctuation!" to "a-header-complex-punctuation",
                "Заголовок на русском языке" to "",
                "Заголовок:На.русском.языке." to "",
                "Augusta, Angélica e Consolação" to "augusta-ang-lica-e-consola-o",
                "我喜欢猫、狗、鸟。" to "",
                "٣" to "",
                "सूर्यास्त हो गया; लालिमा का स्थान अँधेरे ने ले लिया।" to ""
        )
        checkAssignedIdentifiers(headings, IdGenerator.LowerCaseDashes)
    }

    @Test
    fun testLowerCaseDashesInternationalAssigner() {
        // The international mode keeps letters and digits of any script and lowercases scripts
        // that have case, so the Cyrillic headings give lowercase Cyrillic ids and "٣" stays
        // unchanged.
        val headings = mapOf(
                "Simple ASCII header" to "simple-ascii-header",
                "A more complex \"header\". With punctuation! (And -- with dashes)" to "a-more-complex-header-with-punctuation-and-with-dashes",
                "--?:-((){}" to "",
                "A\\header;complex.punctuation!" to "a-header-complex-punctuation",
                "Заголовок на русском языке" to "заголовок-на-русском-языке",
                "Заголовок:На.русском.языке." to "заголовок-на-русском-языке",
                "Augusta, Angélica e Consolação" to "augusta-angélica-e-consolação",
                "我喜欢猫、狗、鸟。" to "我喜欢猫-狗-鸟",
                "٣" to "٣",
                "सूर्यास्त हो गया; लालिमा का स्थान अँधेरे ने ले लिया।" to "सूर्यास्त-हो-गया-लालिमा-का-स्थान-अँधेरे-ने-ले-लिया"
        )
        checkAssignedIdentifiers(headings, IdGenerator.LowerCaseDashesInternational)
    }

    @Test
    fun testLowerCaseDashesDotRemoveAssigner() {
        // Compared with the plain dash mode, the backslash, semicolon and dot in
        // "A\\header;complex.punctuation!" are removed instead of turned into dashes. Spaces still
        // become dashes.
        val headings = mapOf(
                "Simple ASCII header" to "simple-ascii-header",
                "A more complex \"header\". With punctuation! (And -- with dashes)" to "a-more-complex-header-with-punctuation-and-with-dashes",
                "--?:-((){}" to "",
                "A\\header;complex.punctuation!" to "aheadercomplexpunctuation",
                "Заголовок на русском языке" to "",
                "Заголовок:На.русском.языке." to "",
                "Augusta, Angélica e Consolação" to "augusta-ang-lica-e-consola-o",
                "我喜欢猫、狗、鸟。" to "",
                "٣" to "",
                "सूर्यास्त हो गया; लालिमा का स्थान अँधेरे ने ले लिया।" to ""
        )
        checkAssignedIdentifiers(headings, IdGenerator.LowerCaseDashesDotRemove)
    }

    @Test
    fun testUrlEncodePercentAssigner() {
        // Case is kept here. Spaces become %20, and parentheses, commas and '+' are
        // percent-escaped.
        val headings = mapOf(
                "This is a film (about a man + and a fish)" to "This%20is%20a%20film%20%28about%20a%20man%20%2B%20and%20a%20fish%29",
                "Заголовок на русском языке" to "%D0%97%D0%B0%D0%B3%D0%BE%D0%BB%D0%BE%D0%B2%D0%BE%D0%BA%20%D0%BD%D0%B0%20%D1%80%D1%83%D1%81%D1%81%D0%BA%D0%BE%D0%BC%20%D1%8F%D0%B7%D1%8B%D0%BA%D0%B5",
                "Augusta, Angélica e Consolação" to "Augusta%2C%20Ang%C3%A9lica%20e%20Consola%C3%A7%C3%A3o",
                "٣" to "%D9%A3"
        )
        checkAssignedIdentifiers(headings, IdGenerator.UrlEncodePercent)
    }

    @Test
    fun testUrlEncodePlusAssigner() {
        // This mode matches the percent mode except that spaces become '+', so a literal '+' in
        // the heading must come out as %2B to stay distinct.
        val headings = mapOf(
                "This is a film (about a man + and a fish)" to "This+is+a+film+%28about+a+man+%2B+and+a+fish%29",
                "Заголовок на русском языке" to "%D0%97%D0%B0%D0%B3%D0%BE%D0%BB%D0%BE%D0%B2%D0%BE%D0%BA+%D0%BD%D0%B0+%D1%80%D1%83%D1%81%D1%81%D0%BA%D0%BE%D0%BC+%D1%8F%D0%B7%D1%8B%D0%BA%D0%B5",
                "Augusta, Angélica e Consolação" to "Augusta%2C+Ang%C3%A9lica+e+Consola%C3%A7%C3%A3o",
                "٣" to "%D9%A3"
        )
        checkAssignedIdentifiers(headings, IdGenerator.UrlEncodePlus)
    }

    private fun checkAssignedIdentifiers(testData: Map<String, String>, mode: IdGenerator) {
        // mapOf keeps insertion order, so headings are checked top to bottom, and the first
        // mismatch ends the test with that heading in the message.
        testData.forEach {
            val actual = mode.generateId(it.key)
            Assert.assertEquals("Wrong id generated for '${it.key}'", it.value, actual)
        }
    }
}

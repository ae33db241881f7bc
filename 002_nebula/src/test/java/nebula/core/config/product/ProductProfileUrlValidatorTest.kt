/*
 * Tests ProductProfileUrlValidator through one shared instance. Each test builds host strings,
 * prefixes them with schemes via withPrefixes, and asserts that every result is valid or invalid.
 * The invalid cases pair hosts with no scheme or with the unaccepted ftp scheme, and the IDN cases
 * rely on the validator needing only a dot in the authority.
 */
package nebula.core.config.product

import org.junit.Test

class ProductProfileUrlValidatorTest {
    private val defaultSchemas = listOf("http://", "https://")

    private fun assertAllUrlsValid(urls: List<String>) {
        urls.forEach { url ->
            assert(validator.isValid(url)) { "$url should be valid" }
        }
    }

    private fun assertAllUrlsInvalid(urls: List<String>){
        urls.forEach { url ->
            assert(!validator.isValid(url)) { "$url should be invalid" }
        }
    }

    private fun List<String>.withPrefixes(prefixes: List<String>) =
        flatMap { url -> prefixes.map { "$it$url" } }

    @Test
    fun testSimpleCorrectUrls() {
        val urls = listOf(
            "www.example.com",
            "google.com",
            "www.vendor.example/docs/"
        ).withPrefixes(defaultSchemas)
        assertAllUrlsValid(urls)
    }

    @Test
    fun testSimpleIncorrectUrls() {
        val urls = listOf(
            "www.example.com",
            "www.vendor.example/docs/",
            "http://www.vendor.example/do\\cs/",
            "http://",
            "https://",
        ).withPrefixes(listOf("", "ftp://"))
        assertAllUrlsInvalid(urls)
    }

    @Test
    fun testIDNCorrectUrls() {
        // Entries mix Unicode and already-encoded hostnames, some with paths. Each holds a dot in
        // its authority, which is all the overridden authority check asks for.
        val urls = listOf(
            "имена.бг",
            "имена.бг/",
            "сайт.бел",
            "xn--d1abbgf6aiiy.xn--80ao21a/",
            "президент.қаз",
            "дом.рф",
            "xn--ggbdmbaav3cjl1c9heugfv.xn--lgbbat1ad8j/",
            "مركزأسماءالنطاقات.الجزائر/",
            "موقع.وزارة-الأتصالات.مصر/",
            "www.रजिस्ट्री.भारत/",
            "रजिस्ट्री.भारत",
            "web.archive.org/web/20161030194750/http://xn--ngbrx4e.xn--mgbaam7a8h/",
            "عربي.امارات",
            "বিটিসিএল.বাংলা/",
            "xn--j5b5azb0a2a4bbb.xn--54b7fta0cc/",
            "বিটিসিএল.বাংলা/পেইজ/13/টেলিযোগাযোগ-আইন",
            "www.रजिस्ट्री.भारत/",
            "रजिस्ट्री.भारत/",
            "रजिस्ट्री.இந்தியா",
            "政务.中国",
            "xn--zfr164b.xn--fiqs8s/",
            "政务.中國",
            "政务.政务.cn",
            "公益.公益.cn",
            "公益.香港",
            "հայ.հայ",
            "ευ.ευ",
            "გე.გე",
            "www.xn--lodaehvb5cdik4g.xn--node/",
            "xn--lodaehvb5cdik4g.xn--node",
            "ελ.ελ",
            "한국.한국",
            "xn--9dbaqfu.xn--4dbrk0ce/",
            "כולנו.ישראל/",
            "☮\uFE0F.com",
        ).withPrefixes(defaultSchemas)
        assertAllUrlsValid(urls)
    }

    companion object {
        val validator = ProductProfileUrlValidator()
    }
}

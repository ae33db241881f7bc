/*
 * Produces the forms a file name takes under Guava's URL escapers, so that searches also find
 * names written in URL-encoded form.
 */
package com.intellij.writerside.navigation.usages

import com.google.common.net.UrlEscapers

object FileNameEncoder {
    private val NAME_ENCODERS = listOf(
            UrlEscapers.urlFragmentEscaper(),
            UrlEscapers.urlPathSegmentEscaper(),
            UrlEscapers.urlFormParameterEscaper(),
    )

    /**
     * Generates additional encodings of file name in case it occurs somewhere verbatim
     */
    fun encodeFileName(fileName: String): Set<String> {
        // A name with no characters to escape comes back unchanged from every escaper, and the set
        // then collapses the results to that single name.
        return NAME_ENCODERS.map { it.escape(fileName) }.toSet()
    }
}

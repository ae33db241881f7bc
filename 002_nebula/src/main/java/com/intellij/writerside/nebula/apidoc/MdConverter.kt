package com.intellij.writerside.nebula.apidoc

import com.intellij.writerside.nebula.apidoc.gen.markup.wrapToParagraphIfNotNull
import com.intellij.writerside.nebula.apidoc.resolve.buildHtmlDescription
import com.intellij.writerside.nebula.apidoc.resolve.buildXmlDescription

/**
 * Class representing a convertor that can transform markdown to HTML or XML.
 *
 * @property [mdValue] The markdown value.
 */
class MdConverter(val mdValue: String) {

    /**
     * Text with no punctuation skips markdown conversion and is only wrapped as a paragraph.
     */
    val html by lazy {
        if (needsConversion()) buildHtmlDescription(mdValue)
        else wrapToParagraphIfNotNull(mdValue)
    }

    /**
     * Same shortcut as html: plain text bypasses XML conversion.
     */
    val xml by lazy {
        if (needsConversion()) buildXmlDescription(mdValue)
        else wrapToParagraphIfNotNull(mdValue)
    }

    /**
     * Checks if conversion is needed.
     *
     * @return true if conversion is needed, false otherwise.
     */
    fun needsConversion() = mdValue.contains(PUNCTUATION)

    companion object {
        /**
         * Creates a MdConverter, or returns null if [mdValue] is null.
         */
        fun create(mdValue: String?) = mdValue?.let { MdConverter(it) }

        // Any character other than ASCII letters, digits, whitespace or colon triggers conversion;
        // "Status: OK" stays plain, "a*b" converts.
        private val PUNCTUATION = Regex("[^a-zA-Z\\d\\s:]")
    }
}

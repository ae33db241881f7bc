/*
 * Holds generated example text with its code-block language and renders it as sample XML markup,
 * so synthetic examples fit wherever user-written samples are used.
 */
package com.intellij.writerside.nebula.apidoc.gen.examples

import com.intellij.writerside.nebula.apidoc.gen.markup.generateSampleXmlMarkupFromFormattedExample
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType

/**
 * Formatted example as result of example generation
 */
data class FormattedExample(
    val text: String,
    val language: CodeBlockLanguageType
) : SampleMarkupsGenerator {
    override fun generateSampleMarkups() = generateSampleXmlMarkupFromFormattedExample(this)
}

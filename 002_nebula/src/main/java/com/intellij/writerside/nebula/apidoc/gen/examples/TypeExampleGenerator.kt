package com.intellij.writerside.nebula.apidoc.gen.examples

import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.ContentType

/**
 * Synthetic example generator
 */

interface TypeExampleGenerator {
    /**
     * Generate example for specified type with indentation and example as initial value
     */
    fun generate(type: ApiDocType, indent: Int, example: Any?): FormattedExample

    /**
     * Generate example for specified type with [DEFAULT_INDENT] and example as initial value
     */
    fun generate(type: ApiDocType, example: Any?) = generate(type, DEFAULT_INDENT, example)

    companion object {
        const val DEFAULT_INDENT = 2

        // Only JSON bodies get generated examples; for any other content type null is returned and
        // the body is skipped.
        fun generatorForContentType(contentType: ContentType): TypeExampleGenerator? = when (contentType) {
            ContentType.JSON -> JsonExampleGenerator
            else -> null
        }
    }
}

package com.intellij.writerside.nebula.apidoc.gen.examples

/**
 * HTTP sample markup generator
 */
interface SampleMarkupsGenerator {
    /**
     * Null means the sample yields no markup.
     */
    fun generateSampleMarkups(): String?
}

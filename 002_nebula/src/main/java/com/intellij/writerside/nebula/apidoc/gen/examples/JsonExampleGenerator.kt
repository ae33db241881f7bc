package com.intellij.writerside.nebula.apidoc.gen.examples

import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.services.codeblock.CodeBlockLanguageType

object JsonExampleGenerator : TypeExampleGenerator {
    const val MAX_DEPTH = 8

    /**
     * Each call uses a fresh JsonExampleVisitor with the given indent, so no state is carried
     * between calls. The visitor processes the type and the optional example, and its flushed text
     * is returned tagged as JSON.
     */
    override fun generate(type: ApiDocType, indent: Int, example: Any?): FormattedExample {
        val writer = JsonExampleVisitor(indent)
        writer.process(type, example)
        return FormattedExample(writer.flushAndGet(), CodeBlockLanguageType.JSON)
    }
}

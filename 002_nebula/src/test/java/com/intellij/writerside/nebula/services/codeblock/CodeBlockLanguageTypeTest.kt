/*
 * Checks that forAttributeValue maps "qml" to QML and maps "abnf" to a type whose
 * frontendHighlighter is "abnf".
 */
package com.intellij.writerside.nebula.services.codeblock

import org.junit.Assert.assertEquals
import org.junit.Test

class CodeBlockLanguageTypeTest {
    @Test
    fun testQmlAndAbnfResolve() {
        assertEquals(CodeBlockLanguageType.QML, CodeBlockLanguageType.forAttributeValue("qml"))
        assertEquals("abnf", CodeBlockLanguageType.forAttributeValue("abnf")?.frontendHighlighter)
    }
}

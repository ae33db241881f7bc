/*
 * Pairs a stylesheet's name with its CSS text for PDF styling.
 */
package nebula.core.compiler.renderer.templates

import org.intellij.lang.annotations.Language

abstract class PdfCss {
    abstract val name: String
    @get:Language("CSS") abstract val value: String
}

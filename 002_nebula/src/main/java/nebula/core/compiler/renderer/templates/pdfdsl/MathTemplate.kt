/*
 * Renders a math tag's pre-rendered diagram as SVG markup for the PDF output. doRender cuts the
 * svg element out of the diagram text. If that element contains the equation-number cell marker,
 * it is wrapped in a div that carries the global id and the section attribute. Otherwise the id is
 * written straight onto the svg tag.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.MathTag

private const val equationNumberMarker = "data-mml-node=\"mtd\" id=\"mjx-eqn:"
private const val svgTagEnd = "</svg>"

class MathTemplate : PdfTemplate<MathTag>() {
    override val elementName: String = "math"

    override fun doRender(
        renderer: PdfRenderer,
        element: MathTag,
    ): String {
        val renderedPdfDiagram = element.renderedPdfDiagram
        val svgTag = renderedPdfDiagram.extractSvgTag()
        if (svgTag.isEquation()) {
            return createHTML(false).div {
                id = element.getGlobalPdfId()
                optionalSectionAttribute(element)
                unsafe {
                    +svgTag
                }
            }
        } else {
            return svgTag.resultSingleSvg(element)
        }
    }

    /**
     * Keeps the text from the first "<svg" through the last "</svg>" and drops anything around it.
     * If "<svg" is absent, indexOf gives -1 and substring throws.
     */
    private fun String.extractSvgTag(): String {
        val svgTagStart = indexOf("<svg")
        val svgTagEndIndex = lastIndexOf(svgTagEnd) + svgTagEnd.length
        return substring(svgTagStart, svgTagEndIndex)
    }


    private fun String.resultSingleSvg(
        element: MathTag
    ): String {
        return replace("<svg", "<svg id=\"${element.getGlobalPdfId()}\" ")
    }

    private fun String.isEquation(): Boolean {
        return contains(equationNumberMarker)
    }
}

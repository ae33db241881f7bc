/*
 * Renders a CodeBlock as PDF HTML. When the block's direct parent is a Tabs element, the rendered
 * div becomes the body of a tab built by TabTemplate. Any other block stands alone as that div.
 * Diagrams get the Mermaid CSS and their rendered diagram markup, while other blocks get the
 * code-block CSS and highlighted code.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import kotlinx.html.div
import kotlinx.html.id
import kotlinx.html.stream.createHTML
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.templates.CodeBlockCss
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.MermaidCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.renderCode
import nebula.core.compiler.renderer.templates.renderDiagram
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.CodeBlock
import nebula.core.content.article.tags.Tabs

class CodeBlockTemplate : PdfTemplate<CodeBlock>() {
    override val elementName = "code-block"

    override fun doRender(renderer: nebula.core.compiler.renderer.article.PdfRenderer, element: CodeBlock): String {
        // Only the immediate parent is checked, so a code block nested deeper inside Tabs still
        // renders standalone.
        return if (element.parent is Tabs) {
            renderCodeBlockAsTab(renderer, element)
        } else {
            renderContent(renderer, element)
        }
    }

    private fun renderContent(renderer: nebula.core.compiler.renderer.article.PdfRenderer, element: CodeBlock): String {
        // The CSS choice and the body choice below both follow isDiagram, so they always match.
        return createHTML(false).div(classes(renderer, DetachedCss, if (element.isDiagram) MermaidCss else CodeBlockCss)) {
            id = element.getGlobalPdfId()

            optionalSectionAttribute(element)

            if (element.isDiagram) {
                // The diagram output is inserted as raw markup, without escaping.
                unsafe { +element.renderDiagram() }
            } else {
                // The highlighter comes from the block's language and is passed to renderCode
                // together with the raw content.
                val frontendHighlighter = element.language.frontendHighlighter
                renderCode(renderer, frontendHighlighter, element.content)
            }
        }
    }

    private fun renderCodeBlockAsTab(renderer: nebula.core.compiler.renderer.article.PdfRenderer, element: CodeBlock): String {
        // The tab body is the same div as the standalone output, so its global PDF id and section
        // attribute carry over.
        val codeBlockContent = renderContent(renderer, element)
        val data = TabTemplate.Data(
            element.title ?: element.language.displayName,
            codeBlockContent
        )
        return TabTemplate.renderTabContent(renderer, element, data)
    }
}

/*
 * Turns a code-block element into an HTML string. A block inside a Tabs parent becomes a tab
 * through TabTemplate. Any other block renders as a diagram or as a div of code. For that div,
 * Data first reduces the element's flags to attribute strings, leaving null where an attribute
 * does not apply, and the div then writes them out.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.div
import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.compiler.renderer.templates.renderDiagram
import nebula.core.content.article.tags.CodeBlock
import nebula.core.content.article.tags.Tabs
import nebula.core.content.article.tags.kotlinAttributes
import nebula.core.content.article.tags.kotlinRunnableAttribute

class CodeBlockTemplate : Template<CodeBlock>() {
    override val elementName: String = "code-block"
    override fun render(renderer: Renderer, element: CodeBlock): String =
        if (element.parent is Tabs) {
            renderCodeBlockAsTab(renderer, element)
        } else {
            renderContent(element)
        }

    private fun renderContent(element: CodeBlock): String =
        when {
            // Diagrams skip the div wrapper, so none of the data attributes below are written for
            // them.
            element.isDiagram -> element.renderDiagram()
            else -> renderCode(element)
        }

    private fun renderCode(element: CodeBlock): String {
        val data = Data(element)
        return htmlTemplate().div(data.cssClass) {
            attributes["data-lang"] = element.highlighter
            // The Kotlin-specific attributes are added only when the runnable flag is set;
            // otherwise they are ignored even if present.
            if (element.kotlinRunnableAttribute) {
                element.kotlinAttributes.forEach { (name, value) ->
                    notNullAttribute(name, value)
                }
            }
            notNullAttribute("id", data.id)
            notNullAttribute("data-prompt", element.prompt)
            optionalSectionAttribute(element)
            notNullAttribute("data-title", element.title)
            notNullAttribute("data-is-expanded", data.isExpanded)
            // The synopsis is non-null only for collapsible blocks (see Data), and it passes
            // through preventDoubleEscaping before being set.
            notNullAttribute("data-synopsis", data.synopsis?.preventDoubleEscaping())
            notNullAttribute("data-disable-link-processing", data.disableLinkProcessing)
            notNullAttribute("data-show-invisibles", data.showInvisibles)
            +data.code
        }
    }

    private fun renderCodeBlockAsTab(renderer: Renderer, element: CodeBlock): String {
        val codeBlockContent = renderContent(element)
        // Without an explicit title the tab is labelled with the language name
        val title = element.title ?: element.language.displayName
        return TabTemplate.renderTabContent(
            renderer,
            element,
            TabTemplate.Data(null, title, null, codeBlockContent)
        )
    }

    class Data(element: CodeBlock) {
        private val elementIsCollapsible = element.isCollapsible

        /**
         * Collapsible blocks swap the class to code-collapse, which also gates isExpanded and
         * synopsis below.
         */
        val cssClass = if (elementIsCollapsible) "code-collapse" else "code-block"
        /**
         * The id is emitted only when isWithRealId is true.
         */
        val id = if (element.isWithRealId) element.id else null
        /**
         * For example, a collapsible block collapsed by default gives "false", a collapsible open
         * block gives "true", and a non-collapsible block gives null.
         */
        val isExpanded = if (elementIsCollapsible) if (element.isCollapsedByDefault) "false" else "true" else null
        val synopsis = if (elementIsCollapsible) element.synopsis else null
        val disableLinkProcessing = if (!element.linksEnabled()) "true" else null
        val showInvisibles = if (element.showWhitespace) "true" else null
        /**
         * A block with null content still renders, just with an empty body.
         */
        val code = element.content ?: ""
    }
}

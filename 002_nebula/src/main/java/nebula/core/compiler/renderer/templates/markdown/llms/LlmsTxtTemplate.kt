/*
 * Shared base for templates that turn content elements into Markdown for llms.txt output. render
 * hands work to renderToMarkdown only for an LlmsTxtRenderer; any other renderer gets an empty
 * string. Subclasses cast the element themselves and use these helpers, which send titles, tldr
 * content and children back through renderer.process so that nested elements recurse.
 */
package nebula.core.compiler.renderer.templates.markdown.llms

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.LlmsTxtRenderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Tldr
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement

abstract class LlmsTxtTemplate<T : ModelBaseXmlElement<*>> : Template<T>() {

    override fun render(renderer: Renderer, element: T): String {
        // Checking the renderer type here lets subclasses take LlmsTxtRenderer directly.
        if (renderer !is LlmsTxtRenderer) return ""
        return renderToMarkdown(renderer, element)
    }

    /**
     * Рендерит элемент в markdown для llms.txt
     */
    abstract fun renderToMarkdown(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String

    /**
     * Заголовок элемента берётся из <title> или из title элемента
     */
    protected fun renderTitle(renderer: LlmsTxtRenderer, element: ModelTagElement): String {
        // A title child element is rendered through the renderer, so markup inside it is processed
        // too. The title value is used only when that child is absent, and an empty string when
        // both are null.
        val title = element.titleElement?.let {
            renderChildren(renderer, it)
        } ?: element.title ?: ""
        return title
    }

    /**
     * Рендерит первый tldr элемента, обёрнутый в <tldr></tldr>
     */
    protected fun renderTldr(renderer: LlmsTxtRenderer, element: ModelTagElement): String {
        // Only the first Tldr child is rendered, and none gives an empty string.
        val tldr = element.getChildren(Tldr::class.java).firstOrNull()
        if (tldr != null) {
            // The trimmed content sits on its own line between the opening and closing tags, and a
            // newline follows the closing tag.
            val contentString = renderer.process(tldr.children).trim()
            return buildString {
                append("<tldr>")
                appendLine()
                append(contentString)
                appendLine()
                append("</tldr>")
                appendLine()
            }
        }
        return ""
    }

    protected fun renderChildren(renderer: LlmsTxtRenderer, element: ModelBaseXmlElement<*>): String =
        renderer.process(element.children)

    /**
     * Backslash-escapes square brackets, so a[1] becomes a\[1\].
     */
    protected fun String.escapeMarkdownLinkDescription(): String =
        this.replace("[", "\\[")
            .replace("]", "\\]")

    protected fun removeExtraSpaces(text: String): String =
        text.replace(WHITESPACE_REGEX, " ")

    companion object {
        // Built once and shared by all instances. It matches any run of whitespace, including tabs
        // and newlines.
        private val WHITESPACE_REGEX = Regex("\\s+")
    }
}

/**
 * The element as the template's own tag type; any other element runs [orElse], which leaves the
 * caller (e.g. `element.assert<Tab> { return "" }`).
 */
inline fun <reified T : ModelBaseXmlElement<*>> ModelBaseXmlElement<*>.assert(orElse: () -> Nothing): T =
    this as? T ?: orElse()

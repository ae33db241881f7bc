package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.FlowOrHeadingContent
import kotlinx.html.H1
import kotlinx.html.H2
import kotlinx.html.H3
import kotlinx.html.H4
import kotlinx.html.H5
import kotlinx.html.H6
import kotlinx.html.HTMLTag
import kotlinx.html.HtmlTagMarker
import kotlinx.html.Tag
import kotlinx.html.TagConsumer
import kotlinx.html.attributesMapOf
import kotlinx.html.unsafe
import kotlinx.html.visit
import kotlinx.html.stream.createHTML

import nebula.core.compiler.renderer.Renderer
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelTagElement

@HtmlTagMarker
fun FlowOrHeadingContent.h(
    level: Int,
    classes: String? = null,
    block: HTMLTag.() -> Unit = {}
) = when (level) {
    // Each level builds the matching heading with the same class attribute; a null classes value
    // leaves the attribute off.
    1 -> H1(attributesMapOf("class", classes), consumer).visit(block)
    2 -> H2(attributesMapOf("class", classes), consumer).visit(block)
    3 -> H3(attributesMapOf("class", classes), consumer).visit(block)
    4 -> H4(attributesMapOf("class", classes), consumer).visit(block)
    5 -> H5(attributesMapOf("class", classes), consumer).visit(block)
    // Levels outside 1 to 6 fall through and emit nothing.
    6 -> H6(attributesMapOf("class", classes), consumer).visit(block)
    else -> { }
}

/**
 * Add the provided attribute only if it not null.
 */
fun Tag.notNullAttribute(name: String, value: String?) {
    // A null value leaves any existing attribute of that name untouched.
    if (value != null) attributes[name] = value
}

/**
 * Fix escaping of ampersands.
 */
fun String.preventDoubleEscaping() = this.replace("&", "\\&")

/**
 * Include the data-section attribute if it exists.
 */
fun Tag.optionalSectionAttribute(element: ModelBaseXmlElement<*>) {
    // Without a section the attribute is omitted entirely.
    if (element.hasSection()) {
        attributes["data-section"] = element.section
    }
}

/**
 * Include the children of the current element.
 */
fun HTMLTag.includeChildren(renderer: Renderer, element: ModelTagElement) {
    // Children are rendered to HTML first, then inserted unescaped so their tags are not escaped a
    // second time.
    unsafe {
        +renderer.process(element.children)
    }
}

/**
 * Creates a consumer that renders HTML into a string without pretty printing.
 */
fun htmlTemplate(): TagConsumer<String> = createHTML(false)

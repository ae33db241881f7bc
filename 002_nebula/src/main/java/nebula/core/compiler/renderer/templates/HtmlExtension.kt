package nebula.core.compiler.renderer.templates

import com.intellij.writerside.nebula.apidoc.ApiHttpMethod
import com.intellij.writerside.nebula.apidoc.ApiMethod
import com.intellij.writerside.nebula.apidoc.tags.ApiDocInternalEndpointTag
import com.vdurmont.emoji.EmojiParser
import kotlinx.html.DIV
import kotlinx.html.HTMLTag
import kotlinx.html.Tag
import kotlinx.html.TagConsumer
import kotlinx.html.attributesMapOf
import kotlinx.html.code
import kotlinx.html.div
import kotlinx.html.pre
import kotlinx.html.unsafe
import kotlinx.html.visitAndFinalize
import kotlinx.html.visitTag
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.content.article.tags.CodeBlock
import nebula.util.i18n.NebulaBundle
import org.jetbrains.annotations.Nls

/**
 * Placeholder method name used when the endpoint tag has no "method" property, so badge and alt
 * text never get null.
 */
const val UNEXPECTED = "?"

/**
 * Adds an unsupported html tag [tagName].
 *
 * Usage:
 * ```
 * val rendered = createHTML().customTag("c-tag") {
 *     val byName = getValue("name")
 *     p {
 *         +"This is my super duper $byName"
 *     }
 * }
 * ```
 *
 */
@Suppress("UNUSED")
fun <T, C : TagConsumer<T>> C.customTag(tagName: String, classes: String? = null, block: HTMLTag.() -> Unit): T =
    HTMLTag(tagName, this, attributesMapOf("class", classes), null, false, false).visitAndFinalize(this, block)

/**
 * Variant for use inside another tag: it writes into the parent's consumer instead of finalizing a
 * separate document.
 */
@Suppress("UNUSED")
fun Tag.customTag(tagName: String, classes: String? = null, block: HTMLTag.() -> Unit) {
    HTMLTag(tagName, consumer, attributesMapOf("class", classes), null, false, false).visitTag(block)
}

/**
 * depends on `method` property
 * @return the link for the image of the method
 */
fun ApiDocInternalEndpointTag.coloredBadgeUrl(): String {
    // Known verbs get fixed colors; any other value, including the "?" placeholder, falls through
    // to the generic badge color.
    val method = ApiMethod(getMethod())
    return when (method) {
        ApiHttpMethod.POST -> {
            "https://img.shields.io/badge/-POST-28B8A0"
        }
        ApiHttpMethod.GET -> {
            "https://img.shields.io/badge/-GET-167DFF"
        }
        ApiHttpMethod.DELETE -> {
            "https://img.shields.io/badge/-DELETE-FF318C"
        }
        ApiHttpMethod.PUT -> {
            "https://img.shields.io/badge/-PUT-FC801D"
        }
        else -> {
            "https://img.shields.io/badge/-${getMethod()}-6B57FF"
        }
    }
}

fun ApiDocInternalEndpointTag.getMethod(): String {
    // Uppercased before matching, so "post" and "POST" pick the same badge.
    return this.getProperty("method")?.uppercase()?.trim() ?: UNEXPECTED
}

@Nls
fun ApiDocInternalEndpointTag.coloredBadgeAlt(): String {
    return NebulaBundle.message("api.doc.colored.badge.alt", getMethod())
}

/**
 * Every call registers the Prism core script plus the component for this language, so each
 * language used gets its own highlighter.
 */
fun DIV.renderCode(renderer: PdfRenderer, lang: String, content: String?) {
    renderer.addImport(
        """
        <script src="https://cdn.jsdelivr.net/npm/prismjs/prism.js"></script>
        <script src="https://cdn.jsdelivr.net/npm/prismjs/components/prism-$lang.min.js"></script>
    """.trimIndent()
    )
    renderer.addCssStyle(PrismCss)
    pre {
        // Prism picks the grammar from the "language-" class, so it must match the component
        // loaded above.
        code("language-$lang") {
            +(content?.trimIndent()?.trim() ?: "")
        }
    }
}

/**
 * The wrapper div is only there to host the raw SVG; it is stripped so callers get the bare
 * markup, or an empty string when nothing was rendered.
 */
fun CodeBlock.renderDiagram(): String = htmlTemplate().div {
    renderedDiagram?.let {
        unsafe {
            +it.svg
        }
    }
}.removeSurrounding("<div>", "</div>")

/**
 *  Emoji can be written as their :alias: which is more human readable
 *  this function converts the aliases to unicode, so browsers will display them properly;
 *  aliases escaped with a backslash are kept as plain text
 */
fun String.replaceEmojiByUnicode(): String {
    // No colon means no alias can be present, so the parser is skipped entirely.
    if (!this.contains(":"))
        return this
    // Escape first so protected aliases survive parsing, then restore them, e.g. "\:smile:" comes
    // out as "\:smile:".
    return EmojiParser.parseToUnicode(escapeAliases()).unescapeAliases()
}

/**
 * Wrap emojis as spans with a class to overwrite `font-weight: bold` rule
 */
fun String.wrapEmojisInSpans(): String =
    EmojiParser.parseFromUnicode(this) { "<span class=\"no-bold\">${it.emoji.unicode}</span>" }

// Turns `\:alias:` into `\: alias:` so the emoji parser leaves it untouched
private fun String.escapeAliases(): String =
    Regex("\\\\:([a-zA-Z0-9_]+):").replace(this, "\\\\: $1:")

// Turns the protected `\: alias:` back into a plain `:alias:`
private fun String.unescapeAliases(): String =
    Regex("\\\\: ([a-zA-Z0-9_]+):").replace(this, ":$1:")

fun String.escapePotentiallyEscapedText(): String {
    // Non-null assertion: a null result from the utility throws here instead of propagating.
    return ArticleRenderUtils.escapePotentiallyEscapedText(this)!!
}

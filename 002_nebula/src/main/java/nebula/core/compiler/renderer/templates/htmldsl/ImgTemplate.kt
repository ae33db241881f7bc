/*
 * Renders an Img content element into an HTML string, using one of four layouts picked by its
 * flags: an animated-GIF figure, a lightbox thumbnail figure, a plain figure, or a bare inline img
 * tag. Each render builds one Data object that derives the alt text, CSS classes and
 * renderer-generated media sources. The layouts only read from Data. A missing source becomes an
 * empty attribute or the placeholder, depending on the layout.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.HtmlBlockTag
import kotlinx.html.a
import kotlinx.html.figure
import kotlinx.html.id
import kotlinx.html.img
import kotlinx.html.style

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.AbstractFileSource
import nebula.core.content.article.tags.Img

class ImgTemplate : Template<Img>() {
    override val elementName: String get() = "img"

    // Used as the image source when no usable source could be generated
    private val primarySourcePlaceholder: String = "\${primarySource}"

    override fun render(
        renderer: Renderer,
        element: Img,
    ): String {
        val data = Data(element, renderer)

        // The branch order sets priority, so an element that is both animated and a thumbnail
        // renders as an animated GIF; the inline check runs only when neither flag is set.
        return when {
            element.isAnimated -> animatedGif(element, data)
            element.isThumbnail -> thumbnailLink(element, data)
            !element.isInlineElement -> notInlineImage(element, data)
            else -> rawImage(element, data)
        }
    }

    private fun animatedGif(
        element: Img,
        data: Data,
    ): String =
        htmlTemplate().figure(classes = null) {
            attributes["data-theme"] = element.theme ?: ""
            attributes["id"] = element.id
            notNullAttribute("width", element.width?.toString())
            optionalSectionAttribute(element)

            // The visible src is the secondary source, while the primary source goes into
            // data-gif-src alongside the js-gif class.
            img(
                classes = toClassesString(listOf("js-gif", data.borderClass)),
                alt = data.alt,
                src = data.secondarySource,
            ) {
                attributes["data-gif-src"] = data.primarySource ?: ""
                element.width?.let { width = "$it" }
                notNullAttribute("data-dark-src", data.secondarySourceDark)
                notNullAttribute("data-dark-gif-src", data.primarySourceDark)
                element.width?.let { style = "width: ${it}px;" }
            }
        }

    private fun thumbnailLink(
        element: Img,
        data: Data,
    ): String =
        htmlTemplate().figure(classes = null) {
            optionalSectionAttribute(element)
            attributes["id"] = element.id

            // The link opens the primary source, while the nested image shows the secondary
            // source, because image() picks it for thumbnails.
            a(href = data.primarySource ?: "", classes = "lightbox") {
                notNullAttribute("data-dark-href", data.primarySourceDark)
                image(element, data)
            }
        }

    private fun notInlineImage(
        element: Img,
        data: Data,
    ): String =
        htmlTemplate().figure(classes = null) {
            optionalSectionAttribute(element)
            attributes["id"] = element.id
            image(element, data)
        }

    private fun rawImage(
        element: Img,
        data: Data,
    ): String {
        // Inline images fall back to the placeholder rather than an empty src.
        val primarySource = data.primarySource ?: primarySourcePlaceholder
        val classes = toClassesString(listOf(data.borderClass, data.iconClass))

        return htmlTemplate().img(classes = classes, alt = data.alt, src = primarySource) {
            attributes["title"] = element.title ?: ""
            id = element.id
            notNullAttribute("data-dark-src", data.primarySourceDark)
            element.width?.let { width = "$it" }
            element.height?.let { height = "$it" }
            optionalSectionAttribute(element)
        }
    }

    private fun HtmlBlockTag.image(
        image: Img,
        data: Data
    ) {
        // Thumbnails show the secondary source and other figures the primary; a null from either
        // becomes the placeholder.
        val source = when {
            image.isThumbnail -> data.secondarySource
            else -> data.primarySource
        } ?: primarySourcePlaceholder

        img(
            alt = data.alt,
            src = source,
            classes = data.borderClass,
        ) {
            attributes["title"] = image.title?.preventDoubleEscaping() ?: ""
            notNullAttribute("data-dark-src", data.secondarySourceDark)
            // Width and height are converted with toInt() here, unlike rawImage, which uses the
            // value's own string form.
            image.width?.let { width = it.toInt().toString() }
            image.height?.let { height = it.toInt().toString() }
        }
    }

    /**
     * Drops null entries and returns null when none remain, so listOf("js-gif", null) gives
     * "js-gif" and listOf(null, null) gives null.
     */
    private fun toClassesString(classes: List<String?>): String? =
        classes
            .filterNotNull()
            .takeIf { it.isNotEmpty() }
            ?.joinToString(" ")

    class Data(
        element: Img,
        renderer: Renderer,
    ) {
        val alt: String = element.alt.preventDoubleEscaping()
        // Only "line" and "rounded" map to a border class; any other style value gives no border
        // class.
        val borderClass: String? =
            when (element.borderStyle.value) {
                "line" -> "article__bordered-element"
                "rounded" -> "article__bordered-element--rounded"
                else -> null
            }
        // Only inline elements get the icon class; figure layouts never read it.
        val iconClass: String? = if (element.isInlineElement) "inline-icon-" else null
        val primarySource = generateUsableMediaSource(renderer, element.primaryImageSource)
        val secondarySource = generateUsableMediaSource(renderer, element.secondaryImageSource)
        // Computed on first read, so the inline path, which never reads it, skips generating it.
        val secondarySourceDark by lazy {
            generateUsableMediaSource(renderer, element.secondaryImageSourceDark)
        }
        // The cast assumes that hasDarkVersion() implies the dark primary source is an
        // AbstractFileSource; otherwise it throws a ClassCastException during the render.
        val primarySourceDark =
            if (element.hasDarkVersion()) {
                generateUsableMediaSource(renderer, element.primaryImageSourceDark as AbstractFileSource)
            } else {
                null
            }
    }
}

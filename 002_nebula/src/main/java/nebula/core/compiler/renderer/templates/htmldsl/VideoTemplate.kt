/*
 * Renders a video element as a video-player div wrapping an object tag, with optional cover
 * params. A Data instance is built first and resolves every media source through the renderer,
 * then picks the class and attribute values. The render body then writes the div, then the object
 * on the same consumer, then the param children inside it. Values that may be null are passed
 * through notNullAttribute.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.DIV
import kotlinx.html.OBJECT
import kotlinx.html.PARAM
import kotlinx.html.attributesMapOf
import kotlinx.html.visit
import kotlinx.html.visitAndFinalize

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Video

/**
 *
 * <div class="video-player" jetbrains-ui-krall="attribute('id', element.id)" jetbrains-ui-krall="optionalSectionAttribute(element)">
 * <object
 * jetbrains-ui-krall="getOptionalWidthAttribute(element)"
 * jetbrains-ui-krall="getOptionalHeightAttribute(element)"
 * jetbrains-ui-krall="getBorderClass(borderStyle)"
 * jetbrains-ui-krall="attribute('data-theme', element.theme)"
 * jetbrains-ui-krall="optionalAttribute('type', typeAttributeValue(element))"
 * jetbrains-ui-krall="optionalAttribute('data', dataAttributeValue(element))"
 * jetbrains-ui-krall="optionalAttribute('data-mini-player', miniPlayerAttributeValue(element))">
 * <param jetbrains-ui-krall="optionalAttribute('value', previewImageName(element))" name="cover" />
</object>
</div>
 */
class VideoTemplate : Template<Video>() {

    override val elementName: String = "video"

    override fun render(renderer: Renderer, element: Video) = buildString {

        // Data is computed before any markup is written, so each source lookup runs once per
        // render and is shared by the object and param tags.
        val data = Data(element, renderer)

        val template = htmlTemplate()

        val playerDiv = DIV(
            attributesMapOf("class", "video-player"),
            template
        )
        append(playerDiv.visitAndFinalize(template) {
            attributes["id"] = element.id
            optionalSectionAttribute(element)

            // The object is created on the div's consumer, so it is emitted nested inside the div
            // being visited.
            val playerObject = OBJECT(
                attributesMapOf("class", data.borderClass),
                consumer
            )
            playerObject.visit {
                // Width and height are written only when set, so a width of 640 becomes the string
                // "640" and a null width adds nothing.
                element.width?.let { width = it.toString() }
                element.height?.let { height = it.toString() }
                attributes["data-theme"] = element.theme
                notNullAttribute("type", data.typeAttributeValue)
                // The external URL already holds "&amp;" entities, so it is passed through
                // preventDoubleEscaping before it is written as an attribute.
                notNullAttribute("data", data.dataAttributeValue?.preventDoubleEscaping())
                notNullAttribute("data-mini-player", data.miniPlayerAttributeValue)
                notNullAttribute("data-dark", data.primarySourceDark)


                //<param name="cover" />
                if (element.hasPreviewImage() && data.previewImageName != null) {

                    // Both map values are null, so the map starts empty. The name and value are
                    // assigned inside visit instead.
                    PARAM(attributesMapOf("name", null, "value", null), consumer).visit {
                        name = "cover"
                        value = data.previewImageName
                    }

                    if (element.hasDarkPreviewImage() && data.darkPreviewImageName != null) {

                        PARAM(attributesMapOf("name", null, "value", null), consumer).visit {
                            name = "cover-dark"
                            value = data.darkPreviewImageName
                        }
                    }
                }
            }
        })
    }

    /**
     * Gathers every value derived from one Video. The renderer is only a constructor parameter, so
     * it is used while the properties are initialised and is not kept afterwards.
     */
    class Data(element: Video, renderer: Renderer) {

        val isExternal: Boolean = element.isExternal

        /**
         * An external video uses src unchanged. A local one resolves videoFileSource through the
         * renderer, and a null result leaves both the type and the data attribute unset.
         */
        val usableSource: String? = if (isExternal)
            element.src
        else
            generateUsableMediaSource(renderer, element.videoFileSource)

        val miniPlayerAttributeValue: String? = if (element.isMiniPlayer) "true" else null

        val previewImageName: String? = generateUsableMediaSource(renderer, element.previewImageSource)
        val darkPreviewImageName: String? = generateUsableMediaSource(renderer, element.darkPreviewImageSource)

        /**
         * Only LINE maps to the plain bordered class. Every other border style falls to the
         * rounded variant.
         */
        val borderClass: String = when (element.borderStyle) {
            Video.BorderStyle.LINE -> "article__bordered-element"
            else -> "article__bordered-element--rounded"
        }

        /**
         * The dark source is resolved only when the element reports a dark version, so data-dark
         * stays null otherwise.
         */
        val primarySourceDark: String? =
            if (element.hasDarkVersion()) generateUsableMediaSource(renderer, element.primaryVideoSourceDark) else null

        /**
         * A value is produced only for an external video with a non-null source. Local videos
         * never get a type attribute.
         */
        val typeAttributeValue: String? = this.usableSource?.let {
            when {
                isExternal -> "application/x-shockwave-flash"
                else -> null
            }
        }

        /**
         * With no usable source there is no data attribute; an external source gets player query
         * parameters added, e.g. "src?color2=FBE9EC&amp;rel=0...".
         */
        val dataAttributeValue: String? = when {
            usableSource == null -> null
            isExternal -> "$usableSource?color2=FBE9EC&amp;rel=0&amp;hd=1&amp;autoplay=0&amp;version=3&amp;modestbranding=1&amp;fs=1"
            else -> usableSource
        }
    }
}

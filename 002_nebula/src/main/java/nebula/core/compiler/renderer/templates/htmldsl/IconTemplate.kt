/*
 * Renders an Icon element as a single img tag with the class inline-icon-, and resolves both the
 * normal and the dark-mode source through generateUsableMediaSource before the tag is built.
 */
package nebula.core.compiler.renderer.templates.htmldsl

import kotlinx.html.img

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.templates.Template
import nebula.core.content.article.tags.Icon

internal class IconTemplate : Template<Icon>() {
    override val elementName = "icon"

    override fun render(renderer: Renderer, element: Icon): String {
        val srcIcon = generateUsableMediaSource(
            renderer,
            element.iconSource
        )
        val srcIconDarkMode =
            generateUsableMediaSource(renderer, element.darkIconSource)

        val width = element.width
        val height = element.height

        val formattedElement = htmlTemplate().img(src = srcIcon, classes = "inline-icon-") {
            // The normal source becomes src, while the dark-mode source is handed to
            // notNullAttribute under the name data-dark-src.
            notNullAttribute("data-dark-src", srcIconDarkMode)
            attributes["id"] = element.id
            // A missing title or alt falls back to an empty string rather than being left out.
            attributes["title"] = element.iconTitle ?: ""
            alt = element.alt ?: ""
            this.width = "$width"
            this.height = "$height"
        }
        return formattedElement
    }
}

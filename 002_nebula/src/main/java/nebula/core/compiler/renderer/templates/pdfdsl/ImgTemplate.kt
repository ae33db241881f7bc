/*
 * Renders an Img element as an HTML string for PDF output, in one of three layouts: a thumbnail
 * image wrapped in a div, a bare inline image, or a figure with a centered caption. doRender first
 * picks the border and auto-size CSS classes, then resolves the image source, and returns an empty
 * string when no usable source exists. Each layout fills its img tag through the shared
 * setAttributes extension. The caption text comes from getPdfTitle.
 */
package nebula.core.compiler.renderer.templates.pdfdsl

import com.intellij.openapi.util.text.StringUtil

import kotlinx.html.IMG
import kotlinx.html.div
import kotlinx.html.figcaption
import kotlinx.html.figure
import kotlinx.html.id
import kotlinx.html.img
import kotlinx.html.stream.createHTML
import kotlinx.html.title
import kotlinx.html.unsafe

import nebula.core.compiler.renderer.Renderer
import nebula.core.compiler.renderer.article.ArticleRenderUtils
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.BorderedElementCss
import nebula.core.compiler.renderer.templates.BorderedElementRoundedCss
import nebula.core.compiler.renderer.templates.CenterCss
import nebula.core.compiler.renderer.templates.CenterTextCss
import nebula.core.compiler.renderer.templates.ContainerCss
import nebula.core.compiler.renderer.templates.ImageAutoSizeCss
import nebula.core.compiler.renderer.templates.ImageContainerCss
import nebula.core.compiler.renderer.templates.ImageCss
import nebula.core.compiler.renderer.templates.InlineIconCss
import nebula.core.compiler.renderer.templates.PdfCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.includeChildren
import nebula.core.compiler.renderer.templates.htmldsl.optionalSectionAttribute
import nebula.core.content.article.tags.ImageSource
import nebula.core.content.article.tags.Img
import nebula.util.encodeSegments

class ImgTemplate : PdfTemplate<Img>() {
    override val elementName = "img"

    override fun doRender(renderer: PdfRenderer, element: Img): String {
        // The value "line" gives the plain bordered class and "rounded" gives the rounded one; any
        // other value adds no border class.
        val borderClass: PdfCss? = when(element.borderStyle.value) {
            "line" -> BorderedElementCss
            "rounded" -> BorderedElementRoundedCss
            else -> null
        }
        // Auto-sizing applies only when neither width nor height is set, so setting width alone
        // turns it off.
        val sizeClass = if (!isCustomSize(element)) ImageAutoSizeCss else null
        // With no primary source the method returns "" at once. External images keep their href as
        // given, while solution files use their path with each segment encoded.
        val src = when(val imageSource = element.primaryImageSource ?: return "") {
            is ImageSource.ExternalImage -> imageSource.href
            is ImageSource.ImageFromSolution -> imageSource.file.path.encodeSegments()
        }
        if (src.isNullOrEmpty()) return ""

        // The thumbnail check comes before the inline check, so an element flagged as both renders
        // as a thumbnail.
        return if (element.isThumbnail) {
            createHTML(false).div(classes(renderer, ImageContainerCss)) {
                img(null, null, classes = classes(renderer, CenterCss, ImageCss, sizeClass, borderClass)) {
                    setAttributes(renderer, element, src)
                }
            }
        } else if(element.isInlineElement) {
            // Inline images never get a border class.
            createHTML(false).img(null, null, classes = classes(renderer, InlineIconCss, ImageCss, sizeClass, ImageContainerCss)) {
                setAttributes(renderer, element, src)
            }
        } else {
            createHTML(false).div(classes(renderer, ContainerCss)) {
                figure(classes(renderer, ImageContainerCss)) {
                    img(null, null, classes = classes(renderer, CenterCss, borderClass, ImageCss, sizeClass)) {
                        setAttributes(renderer, element, src)
                    }
                    // The text goes in unescaped because getPdfTitle has already escaped it. When
                    // neither title nor alt has visible text, an empty figcaption is still
                    // emitted.
                    figcaption(classes(renderer, CenterTextCss)) {
                        unsafe {
                            +(getPdfTitle(element) ?: "")
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the title, falls back to alt when the title is null or only whitespace, and otherwise
     * uses an empty string.
     */
    fun getPdfTitle(img: Img): String? {
        val title = img.title?.takeIf { !StringUtil.isEmptyOrSpaces(it) }
            ?: img.alt?.takeIf { !StringUtil.isEmptyOrSpaces(it) }
            ?: ""
        return ArticleRenderUtils.escapePotentiallyEscapedText(title)
    }

    private fun IMG.setAttributes(renderer: Renderer, img: Img, src: String) {
        this.id = img.getGlobalPdfId()
        this.alt = img.alt
        this.title = img.title.toString()
        this.src = src
        // The width and height attributes are written only when the matching value is non-null.
        img.width?.let { width = it.toString() }
        img.height?.let { height = it.toString() }
        // Child elements are rendered inside the img tag after all its attributes are set.
        optionalSectionAttribute(img)
        includeChildren(renderer, img)
    }

    private fun isCustomSize(img: Img): Boolean {
        // Reads the raw width and height properties, not the width and height fields used in
        // setAttributes.
        return img.getProperty("width") != null || img.getProperty("height") != null
    }
}

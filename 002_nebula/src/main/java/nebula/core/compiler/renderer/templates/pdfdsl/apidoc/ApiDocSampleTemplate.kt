/*
 * Renders a code sample element as a div with a bold title paragraph above a highlighted code
 * block. The code block carries CodeBlockCss and DetachedCss. The sample's language picks the
 * highlighter passed to renderCode.
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import com.intellij.writerside.nebula.apidoc.tags.ApiDocSampleTag
import kotlinx.html.b
import kotlinx.html.div
import kotlinx.html.p
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.CodeBlockCss
import nebula.core.compiler.renderer.templates.DetachedCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.htmldsl.notNullAttribute
import nebula.core.compiler.renderer.templates.pdfdsl.classes
import nebula.core.compiler.renderer.templates.renderCode

class ApiDocSampleTemplate: PdfTemplate<ApiDocSampleTag>() {
    override val elementName: String = "sample"

    override fun doRender(renderer: PdfRenderer, element: ApiDocSampleTag): String {
        return htmlTemplate().div {
            p {
                b {
                    // The title is written as raw HTML rather than as escaped text, so any markup
                    // inside it is kept.
                    unsafe {
                        +element.title
                    }
                }
            }
            div(classes = classes(renderer, CodeBlockCss, DetachedCss)) {
                // The id attribute is written only when element.id is not null.
                notNullAttribute("id", element.id)
                this.renderCode(renderer, element.language.frontendHighlighter, element.content)
            }
        }
    }
}

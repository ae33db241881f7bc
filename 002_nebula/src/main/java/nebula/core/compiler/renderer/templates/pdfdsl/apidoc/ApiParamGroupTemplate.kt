/*
 * Renders an api-param-group tag as HTML for PDF output, either as a request parameter group or as
 * a response, depending on the unwrapped frontend object. Both paths end in renderBlockContents,
 * which walks nested parameters through renderAttribute and renderChildAttributes (or renderEnum).
 * At each level the block shading flips between grey and white. Text is produced by writer objects
 * and inserted unescaped through unsafe, and CSS class strings are resolved by the renderer
 * through classes().
 */
package nebula.core.compiler.renderer.templates.pdfdsl.apidoc

import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiParam
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiRequestParamGroup
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendApiResponse
import com.intellij.writerside.nebula.apidoc.tags.ApiParamGroupTag
import kotlinx.html.HtmlBlockTag
import kotlinx.html.b
import kotlinx.html.div
import kotlinx.html.p
import kotlinx.html.span
import kotlinx.html.unsafe
import nebula.core.compiler.renderer.article.PdfRenderer
import nebula.core.compiler.renderer.templates.ApiBlockCss
import nebula.core.compiler.renderer.templates.ApiCodeGreenCss
import nebula.core.compiler.renderer.templates.ApiCodeRedCss
import nebula.core.compiler.renderer.templates.ApiCodeYellowCss
import nebula.core.compiler.renderer.templates.ApiContentTypeCss
import nebula.core.compiler.renderer.templates.ApiGreyBlockCss
import nebula.core.compiler.renderer.templates.ApiGreyTextCss
import nebula.core.compiler.renderer.templates.ApiHeaderCss
import nebula.core.compiler.renderer.templates.ApiHeaderStartCss
import nebula.core.compiler.renderer.templates.ApiPathCss
import nebula.core.compiler.renderer.templates.ApiRequiredCss
import nebula.core.compiler.renderer.templates.ApiSectionCss
import nebula.core.compiler.renderer.templates.ApiWhiteBlockCss
import nebula.core.compiler.renderer.templates.PdfCss
import nebula.core.compiler.renderer.templates.PdfTemplate
import nebula.core.compiler.renderer.templates.htmldsl.htmlTemplate
import nebula.core.compiler.renderer.templates.pdfdsl.classes

class ApiParamGroupTemplate : PdfTemplate<ApiParamGroupTag>() {
    override val elementName = "api-param-group"

    private val requiredAttribute = "required"
    internal val enumSeparator = ", "

    override fun doRender(renderer: PdfRenderer, element: ApiParamGroupTag): String {
        // Errors met while unwrapping are attached to the element instead of stopping the render,
        // so rendering continues with whatever object results.
        val parameter = element.frontendObject.unwrapErrors {
            element.addError(it)
        }

        // Any other result, including an unrecognised type, yields an empty string, so the element
        // contributes no markup.
        return when (parameter) {
            is FrontendApiResponse -> renderResponse(parameter, renderer)
            is FrontendApiRequestParamGroup -> renderRequest(parameter, renderer)
            else -> ""
        }
    }

    /**
     * Request parameters sit on grey blocks, which makes their first level of children white.
     */
    private fun renderRequest(parameter: FrontendApiRequestParamGroup, renderer: PdfRenderer) = htmlTemplate()
        .div(classes(renderer, ApiSectionCss)) {
            parameter.header?.let {
                p { b { unsafe(RequestHeaderWriter(it)) } }
            }
            renderBlockContents(this, parameter.contents, renderer, ApiGreyBlockCss)
        }

    /**
     * The response is laid out as a status line, a content-type line, an optional description, and
     * then its parameters on white blocks inside the grey outer block.
     */
    private fun renderResponse(apiResponse: FrontendApiResponse, renderer: PdfRenderer) = htmlTemplate()
        .div(classes(renderer, ApiBlockCss, ApiGreyBlockCss)) {
            p {
                span(
                    classes(
                        renderer,
                        ApiHeaderStartCss,
                        getCodeColor(apiResponse.statusCode)
                    )
                ) { unsafe(ResponseStatusCodeWriter(apiResponse)) }

                apiResponse.name?.let {
                    b { unsafe(ResponseNameWriter(it)) }
                }
            }

            p(classes(renderer, ApiContentTypeCss)) {
                span { b { unsafe(ContentTypeLabelWriter) } }
                // Only the first content type is shown. With an empty list, the label is written
                // alone.
                apiResponse.contentType.firstOrNull()?.let {
                    span(classes(renderer, ApiPathCss, ApiGreyTextCss)) {
                        unsafe(ContentTypeWriter(it))
                    }
                }
            }

            apiResponse.description?.let {
                p { unsafe(ResponseDescriptionWriter(it)) }
            }

            renderBlockContents(this, apiResponse.contents, renderer, ApiWhiteBlockCss)
        }

    private fun renderBlockContents(
        parent: HtmlBlockTag,
        contents: List<FrontendApiParam>,
        renderer: PdfRenderer,
        css: PdfCss
    ) {
        // Each parameter gets its own block div in the shading passed in. A typeKind of exactly
        // "ENUM" picks enum rendering, and every other value, including null, is rendered as an
        // attribute.
        contents.forEach { apiParam ->
            parent.div(classes(renderer, ApiBlockCss, css)) {
                when (apiParam.typeKind) {
                    "ENUM" -> renderEnum(this, renderer, apiParam, css)
                    else -> renderAttribute(this, renderer, apiParam, css)
                }
            }
        }
    }

    private fun renderEnum(parent: HtmlBlockTag, renderer: PdfRenderer, apiParam: FrontendApiParam, css: PdfCss) {
        // An enum without contents returns before anything is written, which leaves the block div
        // created by renderBlockContents empty.
        val items = apiParam.contents ?: return
        renderHeader(parent, apiParam, renderer)

        apiParam.description?.let {
            parent.p { unsafe(EnumDescriptionWriter(it)) }
        }

        parent.p(classes(renderer, ApiContentTypeCss)) {
            unsafe(EnumValuesLabelWriter)
        }

        // Nested blocks alternate between white and grey shading
        val currentCss = if (css == ApiWhiteBlockCss) ApiGreyBlockCss else ApiWhiteBlockCss

        parent.div(classes(renderer, ApiBlockCss, currentCss)) {
            // Items are joined inside a single paragraph; the template instance is passed so the
            // EnumValuesWriter can use enumSeparator, which is internal for that reason.
            p { unsafe(EnumValuesWriter(items, this@ApiParamGroupTemplate)) }
        }
    }


    /**
     * Renders the header and optional description, then recurses into child attributes, which is
     * how arbitrarily deep parameter trees are produced.
     */
    private fun renderAttribute(parent: HtmlBlockTag, renderer: PdfRenderer, apiParam: FrontendApiParam, css: PdfCss) {
        renderHeader(parent, apiParam, renderer)

        apiParam.description?.let {
            parent.p { unsafe(AttributeDescriptionWriter(it)) }
        }

        renderChildAttributes(parent, renderer, apiParam, css)
    }

    private fun renderChildAttributes(
        parent: HtmlBlockTag,
        renderer: PdfRenderer,
        apiParam: FrontendApiParam,
        previous: PdfCss
    ) {
        // A parameter without contents is a leaf, so neither the label nor any nested blocks are
        // emitted and the recursion stops here.
        val attrs = apiParam.contents ?: return
        parent.p(classes(renderer, ApiContentTypeCss)) { unsafe(ChildAttributesLabelWriter) }

        // The shading flips per level. A request's grey top level gives white children, and those
        // give grey grandchildren.
        val currentCss = if (previous == ApiWhiteBlockCss) ApiGreyBlockCss else ApiWhiteBlockCss
        renderBlockContents(parent, attrs, renderer, currentCss)
    }

    private fun renderHeader(parent: HtmlBlockTag, param: FrontendApiParam, renderer: PdfRenderer) {
        // If either name or typeName is null, the whole header is skipped. An empty string only
        // omits its own span, so a header paragraph can end up holding just the required marker.
        val name = param.name ?: return
        val typeName = param.typeName ?: return
        parent.p(classes(renderer, ApiHeaderCss)) {
            if (name.isNotEmpty()) {
                b(classes(renderer, ApiHeaderStartCss)) {
                    unsafe(ParamNameWriter(name))
                }
            }

            if (typeName.isNotEmpty()) {
                span(classes(renderer, ApiGreyTextCss)) {
                    unsafe(ParamTypeNameWriter(typeName))
                }
            }

            // required is a string compared exactly, so only the lowercase value "true" shows the
            // marker.
            if (param.required == "true") {
                span(classes(renderer, ApiRequiredCss)) { unsafe { +requiredAttribute } }
            }
        }
    }

    /**
     * Maps status codes to colours. For example, "302" gives yellow, "404" and "500" give red, and
     * "200" and "600" give green. A non-numeric code such as "default" fails toIntOrNull and
     * returns green immediately.
     */
    private fun getCodeColor(statusCode: String): PdfCss =
        when (statusCode.toIntOrNull() ?: return ApiCodeGreenCss) {
            in (300..<400) -> ApiCodeYellowCss
            in (400..<600) -> ApiCodeRedCss
            else -> ApiCodeGreenCss
        }
}

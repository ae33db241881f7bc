/*
 * Maps each kind of code block to a Renderer that turns the block's text into a CompletionStage of
 * SVGResult. A caller first calls getRenderer with the article and lazily computed product and
 * property values, then calls render once per block. Mermaid and PlantUML hand back shared
 * instances, D2 wraps an application service, and the LaTeX variants build a TeX context tied to
 * the article.
 */
package com.intellij.writerside.nebula.rendering

import com.intellij.openapi.application.ApplicationManager
import com.intellij.writerside.nebula.javascript.MathJaxJs
import com.intellij.writerside.nebula.javascript.MermaidJs
import com.intellij.writerside.nebula.javascript.SVGResult
import com.intellij.writerside.nebula.util.NebulaLazy
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article
import java.util.concurrent.CompletionStage

sealed interface DiagramFormat {

    /**
     * Creates a renderer for the format
     */
    fun getRenderer(
        article: Article,
        product: NebulaLazy<ProductProfile>,
        properties: NebulaLazy<Map<String, String>>,
    ): Renderer

    /**
     * Renders the content of a code block to SVG.
     */
    fun interface Renderer {
        fun render(code: String): CompletionStage<SVGResult>
    }

    /**
     * Ignores article, product and properties and always returns the same MermaidJs instance.
     */
    data object Mermaid : DiagramFormat {
        override fun getRenderer(
            article: Article,
            product: NebulaLazy<ProductProfile>,
            properties: NebulaLazy<Map<String, String>>,
        ): Renderer = MermaidJs.instance
    }

    /**
     * Looks up the D2Rendering service once per getRenderer call; each render passes the lazy
     * product and properties along with the code.
     */
    data object D2 : DiagramFormat {
        override fun getRenderer(
            article: Article,
            product: NebulaLazy<ProductProfile>,
            properties: NebulaLazy<Map<String, String>>,
        ) = ApplicationManager.getApplication()
            .getService(D2Rendering::class.java)
            .let { Renderer { code -> it.render(code, product, properties) } }
    }

    /**
     * Private, so callers reach it only through LaTexBlock and LaTexInline, which differ only in
     * the inline flag.
     */
    private class LaTeX(val inline: Boolean) : DiagramFormat {
        override fun getRenderer(
            article: Article,
            product: NebulaLazy<ProductProfile>,
            properties: NebulaLazy<Map<String, String>>,
        ): Renderer = MathJaxJs
            .instance
            .let { svgDoc ->
                val documentContext = svgDoc.getTeXcontext(article)

                // The TeX context is created once for the article and shared by every render from
                // this renderer.
                Renderer { code ->
                    documentContext
                        .convert(code, inline)
                        .let { result ->
                            if (!inline) {
                                // Block mode maps the SVG into a div wrapper, so "<svg…/>" becomes
                                // "<div><svg…/></div>"; inline output is returned unchanged.
                                result.thenApply { it.map { svg -> """<div>$svg</div>""" } }
                            } else {
                                result
                            }
                        }
                }
            }
    }

    /**
     * Each object delegates to one LaTeX instance created when the object is initialized.
     */
    data object LaTexBlock : DiagramFormat by LaTeX(inline = false)
    data object LaTexInline : DiagramFormat by LaTeX(inline = true)

    data object PlantUML : DiagramFormat {
        override fun getRenderer(
            article: Article,
            product: NebulaLazy<ProductProfile>,
            properties: NebulaLazy<Map<String, String>>,
        ): Renderer = PlantUmlRenderer.getApplicationService()
    }
}

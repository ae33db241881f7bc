/*
 * Renders Mermaid markup to SVG by evaluating mermaid.render in the JavaScript host. The result
 * goes through toSvgResult and is then rewritten to remove style blocks, text fill colors and the
 * root svg height. The theme stylesheet is read from resources as UTF-8 on each access to css.
 */
package com.intellij.writerside.nebula.javascript

import com.intellij.writerside.nebula.rendering.DiagramFormat

import java.util.concurrent.CompletionStage

import org.intellij.lang.annotations.Language

class MermaidJs(provider: Provider) : JsLibrary(provider), DiagramFormat.Renderer {
  companion object {
    val instance: MermaidJs get() = provider[MermaidJs::class]

    val css: String
      get() = MermaidJs::class.java.getResource(
        "/javascript/mermaid/mermaid-wh-themes.css"
      )!!.readBytes().toString(Charsets.UTF_8)
  }

  @Language("JavaScript")
  private fun jsApiCall(mermaidMarkup: String): String {
    // The render call is awaited, so the snippet evaluates to the svg string of the resolved
    // result.
    return """( await mermaid.render("mermaid", ${jsString(mermaidMarkup)}) ).svg"""
  }

  override fun render(code: String): CompletionStage<SVGResult> {
    val safeCode = code.trimStart()
    return jsEvalCatching(jsApiCall(safeCode))
      .toSvgResult()
      .thenApply { postProcess(it) }
  }

  private fun postProcess(svgResult: SVGResult): SVGResult {
    // Failures pass through unchanged; only successful output is rewritten.
    if (svgResult.hasProblems) return svgResult
    val newSvg = svgResult.svg
      .withoutBlocks("<style>", "</style>")
      .replace("""<text fill="#[0-9a-fA-F]+"""".toRegex(), """<text""")
      .replace("""<svg ([^>]*)height="\d*"([^>]*)>""".toRegex(), """<svg $1$2>""")
    return SVGResult.Ok(newSvg)
  }
}

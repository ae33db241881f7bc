/*
 * Renders TeX to SVG by evaluating MathJax code in the JavaScript library host. A converter is
 * created per article name, or with the fixed id "pdf" for PDF output. Each convert call fetches a
 * JavaScript-side context keyed by that id, so converters with the same id share one context.
 * releaseCache asks the script side to drop these contexts.
 */
package com.intellij.writerside.nebula.javascript

import java.util.concurrent.CompletionStage

import nebula.core.model.ModelRootOwner

import org.intellij.lang.annotations.Language

class MathJaxJs(provider: Provider) : JsLibrary(provider) {
  companion object {
    val instance: MathJaxJs get() = provider[MathJaxJs::class]
  }

  @Language("JavaScript")
  private fun jsCallTex2svg(texCode: String, inline: Boolean): String {
    return """
            MathJax.tex2svg(${jsString(texCode)}, {
                display: ${!inline},
            }).querySelector('svg').outerHTML
        """.trimIndent().trim()
  }

  @OptIn(MathJaxInternal::class)
  fun getTeXcontext(article: ModelRootOwner<*>): Tex2SVGConverter {
    return Tex2SVGConverter(article.name)
  }

  @OptIn(MathJaxInternal::class)
  fun getTeXcontextForPdf(): Tex2SVGConverter {
    return Tex2SVGConverter("pdf")
  }


  fun releaseCache() {
    jsEval("release_tex2svg_contexts()")
  }

  inner class Tex2SVGConverter
  /**
   * The constructor needs MathJaxInternal opt-in, so outside code gets converters through
   * getTeXcontext or getTeXcontextForPdf.
   */
  @MathJaxInternal constructor(private val topicId: String) {

    fun convert(tex: String, inline: Boolean): CompletionStage<SVGResult> {
      val processedTex = escapeAccentedLetters(tex)
      return jsEvalCatching(
        """
                (() => {
                    let self = get_tex2svg_ctx(${jsString(topicId)});
                    let result = self.convert(${jsString(processedTex)}, { display: ${!inline} });
                    return result;
                })()
            """.trimIndent())
      .toSvgResult()
    }
  }
}

/*
 * Renders the TeX inside a `<math>` tag to SVG through MathJax, producing one lazily built result
 * for the owner's context and another for PDF output. Both results go through the same path:
 * interpolate the tag text, unescape HTML entities, convert, then wait on the converter's future.
 */
package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.javascript.MathJaxJs
import com.intellij.writerside.nebula.javascript.SVGResult
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.core.model.interpolateRecursivelyNoCaps
import org.apache.commons.text.StringEscapeUtils

/**
 * Represents a `<math>` tag.
 *
 */
class MathTag(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : AbstractDiagramTag(owner, parent, product, baseElement) {

  companion object {

    const val INLINE_TAG = "math"

    @JvmField
    val FACTORY =
      ElementProvider<XmlTag, MathTag> { owner, parent, product, baseElement ->
        MathTag(owner, parent, product, baseElement)
      }

  }

  /**
   * Fixed at true, so every math tag reports itself as inline.
   */
  private val inline: Boolean = true

  private val math: MathJaxJs = MathJaxJs.instance

  override fun isInlineElement(): Boolean = inline

  override val renderedDiagram: String by lazy {
    // The TeX context is built from the owner, while the PDF context below takes no owner.
    renderInContext(MathJaxJs.instance.getTeXcontext(owner)).svg
  }

  override val renderedPdfDiagram: String by lazy {
    renderInContext(MathJaxJs.instance.getTeXcontextForPdf()).svg
  }

  private fun renderInContext(ctx: MathJaxJs.Tex2SVGConverter): SVGResult {
    // The TeX text is HTML-unescaped after interpolation, so entities such as &lt; reach the
    // converter as literal characters.
    val texCode = StringEscapeUtils.unescapeHtml4(interpolateRecursivelyNoCaps())
    // Hands the conversion future to `CodeBlock.joinInAttempts` with a label such as "MathTag [
    // eq1 ]" built from the class name and id, then returns its `SVGResult`.
    return CodeBlock.joinInAttempts(
      ctx.convert(texCode, true).toCompletableFuture(),
      "${this@MathTag.javaClass.simpleName} [ $id ]"
    )
  }

}

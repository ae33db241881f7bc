/*
 * Models an inline-frame tag in an article: each attribute is read lazily from the XML tag on
 * first access, and FACTORY builds instances for the model owner.
 */
package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import kotlin.jvm.JvmField
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement

class InlineFrameTag(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : ModelTagElement(owner, parent, product, baseElement) {

  val src: String? by lazy { getProperty(SRC_ATTRIBUTE) }

  val border: String? by lazy { getProperty(BORDER_ATTRIBUTE) }

  val height: String? by lazy {

    getProperty(HEIGHT_ATTRIBUTE)?.also {
      // A height of exactly "100%" records MRK067 and yields "250" instead; because the value is
      // lazy, the error is added only once, on first read, and other heights pass through
      // unchanged.
      if (it == "100%") {
        addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK067))
        return@lazy "250"
      }
    }
  }

  val width: String? by lazy { getProperty(WIDTH_ATTRIBUTE) }

  val content: String by lazy { textContent }
  companion object {
    const val INLINE_FRAME = "inline-frame"

    private const val SRC_ATTRIBUTE = "src"
    private const val BORDER_ATTRIBUTE = "border"
    private const val HEIGHT_ATTRIBUTE = "height"
    private const val WIDTH_ATTRIBUTE = "width"

    @JvmField
    val FACTORY = ModelRootOwner.ElementProvider(::InlineFrameTag)
  }
}

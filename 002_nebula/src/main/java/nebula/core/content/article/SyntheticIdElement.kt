/*
 * Builds a placeholder id-element tag and records where it sits in the source text. The companion
 * factory finds the parent's range differently for XML-based and Markdown articles and falls back
 * to an empty element when none is found; addAndGetTagMarkup registers the position with the
 * collector and then returns the markup.
 */
package nebula.core.content.article

import com.intellij.openapi.util.TextRange
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import nebula.core.model.ModelTextElement
import nebula.util.toTextRange

class SyntheticIdElement(
  val id: String,
  parentTextRange: TextRange,
  startInhibitedOffset: Int = 0
) {
  val textRange: TextRange by lazy {
    // For a parent range starting at 100 and an offset of 5, the tag spans from 105 to 105 plus
    // the markup length.
    val startOffset = startInhibitedOffset + parentTextRange.startOffset
    TextRange(startOffset, startOffset + markup.length)
  }

  val markup: String by lazy {
    """<$ELEMENT_NAME id="$id"></$ELEMENT_NAME>"""
  }

  fun addAndGetTagMarkup(collector: IDPositionMapperRenderCollection): String {
    collector.addSyntheticTagPosition(this)
    return markup
  }

  companion object {
    const val ELEMENT_NAME = "id-element"

    fun create(element: ModelTextElement, offset: Int): SyntheticIdElement {
      val range = element.rootSpecificTextRange() ?: return empty()
      return SyntheticIdElement(element.parent?.id + "_$offset", range, offset)
    }

    private fun empty() = SyntheticIdElement("", TextRange.EMPTY_RANGE)

    private fun ModelTextElement.rootSpecificTextRange(): TextRange? {
      val article = owner as? Article ?: return null
      when (article.isXmlBased) {
        true -> return textRange
        false -> {
          parent ?: return null
          val original =
            TransformedMarkdown.findOriginalMarkdown(article.root?.baseElement ?: return null) ?: return null
          // Markdown text is mapped back through the original Markdown's position mapping to find
          // the parent's source range.
          return original.positionMapping?.find(parent!!)?.sourceRange?.toTextRange()
        }
      }
    }
  }
}

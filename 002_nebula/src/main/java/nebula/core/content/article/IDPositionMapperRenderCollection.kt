/*
 * Records, while a renderer walks the model, which source text range each tag element id belongs
 * to, so that ids can be found again in the files they came from. The process method ignores Topic
 * and non-tag elements. It then routes each element by origin: included elements go to the range
 * of their enclosing include tag, XML articles use the element's own range, and Markdown articles
 * are translated through the original Markdown position mapping. Every write uses computeIfAbsent,
 * so the first id stored for a range is kept.
 */
package nebula.core.content.article

import com.intellij.openapi.util.TextRange
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.rendering.collectors.SimpleCollector
import io.ktor.util.collections.ConcurrentMap
import nebula.core.compiler.renderer.Renderer
import nebula.core.content.article.tags.Topic
import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelIncludeTagElement
import nebula.core.model.ModelTagElement
import nebula.util.toTextRange

class IDPositionMapperRenderCollection : SimpleCollector {
  /**
   * The map is keyed by range, so when two elements resolve to the same range, only the id that
   * arrived first is kept.
   */
  val storedData: ConcurrentMap<TextRange, String> = ConcurrentMap()

  private fun processIncludeElement(element: ModelTagElement) {
    val includeTagElement = findIncludeParent(element) ?: return
    storedData.computeIfAbsent(includeTagElement.textRange) { element.getId() }
  }

  private fun processMdBasedModelTagElement(
    element: ModelTagElement,
    article: Article
  ) {
    val originalFile = article.getRoot()?.baseElement?.let { TransformedMarkdown.findOriginalMarkdown(it) }

    val positionMapping = originalFile?.positionMapping

    // Elements with no mapped position are skipped, as are articles with no original Markdown
    // file.
    val textPosition = positionMapping?.find(element) ?: return
    storedData.computeIfAbsent(
      textPosition.sourceRange.toTextRange(),
    ) { element.getId() }
  }

  private fun processXmlBasedModelTagElement(element: ModelTagElement) {
    storedData.computeIfAbsent(element.textRange) { element.getId() }
  }

  private fun processModelTagElement(
    element: ModelTagElement,
    article: Article
  ) {
    if (article.isXmlBased()) {
      processXmlBasedModelTagElement(element)
    }
    else {
      processMdBasedModelTagElement(element, article)
    }
  }

  override fun process(element: ModelBaseElement<*>) {
    if (element is ModelTagElement && element !is Topic) {
      if (element.isIncluded) {
        processIncludeElement(element)
      }
      else {
        val modelRootOwner = element.getOwner()
        if (modelRootOwner is Article) {
          processModelTagElement(element, modelRootOwner)
        }
      }
    }
  }

  fun addSyntheticTagPosition(syntheticIdElement: SyntheticIdElement) {
    storedData.computeIfAbsent(syntheticIdElement.textRange) { syntheticIdElement.id }
  }

  private fun findIncludeParent(element: ModelTagElement): ModelTagElement? {
    var parent = element.getParent() ?: return null
    // Climbs past include tags that are themselves included, so the range recorded is the one of
    // the outermost include tag; if the root is reached first, the result is null.
    while (parent !is ModelIncludeTagElement ||
           parent.isIncluded) parent = parent.getParent() ?: return null

    return parent
  }

  companion object {
    internal fun Renderer.getGetPositionedCollector(): IDPositionMapperRenderCollection? {
      return getCollector(IDPositionMapperRenderCollection::class.java)
    }
  }
}

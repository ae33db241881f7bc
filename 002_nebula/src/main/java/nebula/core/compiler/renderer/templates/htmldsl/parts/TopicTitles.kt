/*
 * Chooses the title a topic is rendered with. A topic with a TOC element uses that element's
 * title, and otherwise the topic's own title. If the chosen title is null or blank, the angled
 * original file name is used.
 */
package nebula.core.compiler.renderer.templates.htmldsl.parts

import nebula.core.compiler.GenerationInput
import nebula.core.config.product.TocElement
import nebula.core.content.article.tags.Topic
import nebula.util.Utils

internal fun GenerationInput.titleForRendering(topic: Topic): String {
  return titleForRendering(topic, findAssociatedTocElement(topic.article))
}

internal fun GenerationInput.titleForRendering(topic: Topic, tocElement: TocElement?): String {
  return (if (tocElement == null) topic.title else with(GenerationInput) { getTitleForRendering(tocElement) }
          ).takeIf { it?.isNotBlank() == true } ?: Utils.getAngled(topic.originalFileName)
}

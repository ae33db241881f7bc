/*
 * Decides whether a tag element becomes a table-of-contents entry, using a map from element names
 * to the depth level that is excluded for them.
 */
package nebula.core.content.article

import com.intellij.openapi.util.text.StringUtil
import nebula.core.model.ModelTagElement

class ShowStructureChecker(depths: Map<String, Int>) {
  private val names: Set<String> = depths.keys
  private val depths: Map<String, Int> = depths

  fun isElementForToc(element: ModelTagElement, level: Int): Boolean {
    if (element.getElementName() == "topic") return false

    val onlyTopicInToc = isOnlyTopicInToc()
    if (onlyTopicInToc && !isDefaultNameForToc(element)) return false

    // When only "topic" is configured, chapter and procedure fall back to the topic depth. For
    // example, with depths {topic=2}, a titled chapter at level 1 passes, but at level 2 it is
    // excluded.
    val depth = depths[element.getElementName()] ?: (if (onlyTopicInToc) depths["topic"] else Int.MAX_VALUE)
    return level != depth && (names.contains(element.getElementName()) || onlyTopicInToc) && StringUtil.isNotEmpty(element.getTitle())
  }

  private fun isOnlyTopicInToc(): Boolean {
    return names.size == 1 && names.contains("topic")
  }

  private fun isDefaultNameForToc(element: ModelTagElement): Boolean {
    return element.getElementName() == "chapter" || element.getElementName() == "procedure"
  }
}

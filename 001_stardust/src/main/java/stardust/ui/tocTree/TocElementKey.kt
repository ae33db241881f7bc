/*
 * Identifies a table-of-contents element by its topic, title, ref, custom id and origin module. A
 * key is built either from a bare topic id or from a DOM TocElement, whose values are read inside
 * fastReadActionIfNeeded. Its two factories turn the key into matchers against other keys: one
 * matches by topic, the other by pattern.
 */
package stardust.ui.tocTree

import nebula.util.fastReadActionIfNeeded
import stardust.project.dom.config.items.trees.TocElement

data class TocElementKey(
    val topic: String?,
    val tocTitle: String?,
    val ref: String?,
    val customId: String?,
    val originModule: String?,
) {

    /**
     * originModule is not checked here, so a key that holds only an origin module still counts as
     * empty.
     */
    val isEmpty: Boolean
        get() = topic == null && tocTitle == null && customId == null && ref == null

    fun createByTopicOrExactMatcher(): TocElementKeyMatcher {
        return object: TocElementKeyMatcher {
            override fun matches(that: TocElementKey): Boolean {
                // With a topic set, only the topics are compared. Without one, the keys must be
                // fully equal, originModule included. For example, forTopic("a") matches any key
                // whose topic is "a".
                return if (topic != null) topic == that.topic else this@TocElementKey == that
            }
        }
    }

    fun asSearchPattern(): TocElementKeyMatcher {
        if (isEmpty) {
            error("Empty key would match everything")
        }

        return object : TocElementKeyMatcher {
            override fun matches(that: TocElementKey): Boolean {
                // Each null field acts as a wildcard, and originModule is always ignored. For
                // example, a key with only ref="x" matches every key whose ref is "x".
                return (if (topic != null) topic == that.topic else true) &&
                        (if (tocTitle != null) tocTitle == that.tocTitle else true) &&
                        (if (ref != null) ref == that.ref else true) &&
                        (if (customId != null) customId == that.customId else true)
            }
        }
    }

    override fun toString(): String {
        val props = listOfNotNull(
            topic?.let { "topic=$it" },
            tocTitle?.let { "tocTitle=$it" },
            ref?.let { "ref=$it" },
            customId?.let { "id=$it" },
        )
        return "${javaClass.simpleName}[" + (if (props.isEmpty()) "<empty>" else props.joinToString()) + "]"
    }

    companion object {
        fun forTopic(topicId: String) = TocElementKey(
            topic = topicId,
            tocTitle = null,
            ref = null,
            customId = null,
            originModule = null,
        )

        fun forTocElement(domToc: TocElement) = fastReadActionIfNeeded {
            TocElementKey(
                topic = domToc.topic.stringValue,
                tocTitle = domToc.tocTitle.stringValue,
                customId = domToc.id.stringValue,
                ref = domToc.ref.stringValue,
                originModule = domToc.origin.stringValue
            )
        }
    }
}

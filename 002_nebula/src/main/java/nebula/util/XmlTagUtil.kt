/*
 * Extension helpers for IntelliJ PSI XML nodes: build a child tag with attributes and text, list
 * the tags that precede a node, and test a node against a TokenFilter through its instance
 * attribute.
 */
package nebula.util

import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild

fun XmlTag.createSubTag(name: String, content: String?, attributes: Map<String, String>?): XmlTag =
    createChildTag(name, "", null, false).also { newTag: XmlTag ->
        attributes?.keys?.forEach { attName: String ->
            newTag.setAttribute(attName, attributes[attName])
        }
        content?.let { newTag.value.text = it }
    }

/**
 * Reverses the nearest-first walk, so the preceding tags come out in document order.
 */
fun XmlTagChild?.getPreviousSiblingXmlTags(): List<XmlTag> = getSiblings().reversed()

fun XmlTagChild?.getSiblings(): List<XmlTag> {
    val result = mutableListOf<XmlTag>()
    var curr = this
    while (curr != null) {
        if (curr.prevSiblingInTag is XmlTag) result.add(curr.prevSiblingInTag as XmlTag)
        curr = curr.prevSiblingInTag
    }
    return result
}

fun XmlTagChild?.correspondToFilter(
    tokenFilter: TokenFilter,
    aliasContext: TokenFilterAliasContext?,
): Boolean {
    if (this == null) return false
    if (this is XmlTag) {
        val tagProduct = getAttributeValue("instance")

        val filter = TokenFilter.from(tagProduct, aliasContext)
        // Tags without an instance attribute, and children that are not tags, match any filter;
        // only a null receiver fails.
        if (tagProduct != null) return filter.intersects(tokenFilter)
    }
    return true
}

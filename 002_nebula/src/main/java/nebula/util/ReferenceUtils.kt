/*
 * Splits a reference such as file#element into its parts and their ranges within the text, and
 * offers helpers that convert a Kotlin IntRange into a TextRange and find the value token of an
 * XML attribute.
 */
package nebula.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlToken
import com.intellij.psi.xml.XmlTokenType
import kotlin.ranges.IntRange

/**
 * A text with a second '#' does not match, so parsing returns null.
 */
private val LINK_COMPONENTS_REGEX = "([^#]*)(?:#([^#]*))?".toRegex()

fun parseElementReferenceText(text: String?): ElementReferenceComponents? {
    if (text == null) return null

    if (Utils.isExternalLink(text)) {
        // An external link is kept whole as the file name, with no element id.
        return ElementReferenceComponents(text, TextRange.allOf(text), null, null)
    }

    val result = LINK_COMPONENTS_REGEX.matchEntire(text) ?: return null

    val fileNameComponent = result.groups[1]
    // For "#intro" the file name is null, but its range is the empty range (0, 0).
    val fileName = fileNameComponent?.value?.takeIf { it.isNotEmpty() }
    val fileNameRange = fileNameComponent?.range?.toTextRange()

    val elementIdComponent = result.groups[2]
    val elementId = elementIdComponent?.value?.takeIf { it.isNotEmpty() }
    // For "doc.xml#intro" this gives elementId "intro" with range (8, 13); an empty id gets no
    // range.
    val elementIdRange = elementId?.let { elementIdComponent!!.range.toTextRange() }

    return ElementReferenceComponents(
        fileName = fileName,
        fileNameRange = fileNameRange,
        elementId = elementId,
        elementIdRange = elementIdRange
    )
}

/**
 * The end of an IntRange is inclusive, so 8..12 becomes TextRange(8, 13).
 */
fun IntRange.toTextRange(): TextRange = TextRange.create(start, last + 1)
fun XmlAttributeValue.extractTokenElement() = PsiTreeUtil.getChildrenOfTypeAsList(this, XmlToken::class.java)
    .firstOrNull { it.tokenType == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN }

fun XmlAttribute.extractTokenElement() = this.valueElement?.extractTokenElement()

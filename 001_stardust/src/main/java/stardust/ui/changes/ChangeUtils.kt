/*
 * Brings XML attributes and per-product child tags in line with edited values, and changes the PSI
 * only when something differs. A blank value means remove, a different value means overwrite, and
 * an equal value means leave alone. Child tags are tied to a product by their instance attribute.
 */
package stardust.ui.changes

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.util.containers.stream

import nebula.util.createSubTag

/**
 * Example with existing a="x": data " " deletes it, data "y" sets it, and data "x" does nothing.
 * With no attribute and blank data, neither branch runs.
 */
fun XmlTag.changeAttributeIfNeeded(attributeName: String, data: String) {
    val attribute = getAttribute(attributeName);
    if (shouldRemoveAttribute(attribute, data)) {
        attribute?.delete();
    } else if (shouldChangeAttribute(attribute, data)) {
        setAttribute(attributeName, data);
    }
}

fun shouldRemoveAttribute(
    attribute: XmlAttribute?,
    newValue: String
): Boolean {
    return StringUtil.isEmptyOrSpaces(newValue) && attribute != null
}

fun shouldChangeAttribute(
    attribute: XmlAttribute?,
    newValue: String
): Boolean {
    return newValue != attribute?.value && !StringUtil.isEmptyOrSpaces(newValue)
}

fun XmlTag.changeChildTagIfNeeded(productId: String, tag: String, newValue: String) {
    val tagInProduct = getChildrenOfType<XmlTag>()
        .stream()
        .filter { it.name == tag && it.belongsToProduct(productId) }
        .findFirst()

    // If no tag matches, a blank value creates nothing, and any other value adds a new tag
    // carrying this product's id.
    if (tagInProduct.isEmpty()) {
        createTagIfNeeded(productId, tag, newValue)
    } else if (StringUtil.isEmptyOrSpaces(newValue)) {
        tagInProduct.get().delete()
    } else if (newValue != tagInProduct.get().value.text) {
        tagInProduct.get().value.text = newValue
    }
}

/**
 * A tag without an instance attribute counts as belonging to every product, so it can be the one
 * edited or deleted for any product.
 */
fun XmlTag.belongsToProduct(id: String) =
    getAttribute("instance")?.let { it.value == id } ?: true

fun XmlTag.createTagIfNeeded(productId: String, tag: String, newValue: String) {
    if (!StringUtil.isEmptyOrSpaces(newValue)) {
        // The true argument inserts the new tag as the first child.
        addSubTag(
            createSubTag(tag, newValue, mapOf("instance" to productId)),
            true
        )
    }
}

// Direct children of the given type, or an empty array when there are none.
private inline fun <reified T : PsiElement> PsiElement.getChildrenOfType(): Array<T> =
    PsiTreeUtil.getChildrenOfType(this, T::class.java) ?: emptyArray()

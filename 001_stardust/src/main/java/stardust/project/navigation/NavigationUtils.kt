/*
 * Holds small extension helpers used by navigation code over PSI and XML: extension handling on
 * strings, excluded-content and nullable checks on tags, typed parent lookup, an ignore-vars flag,
 * and variable interpolation of attribute values. interpolateVariables maps the enclosing tag to
 * its DOM ContentElement, gets the variables it may refer to for the solution's current product,
 * and passes them with the raw value to ValueUtils.use.
 */
package stardust.project.navigation

import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomManager
import stardust.project.HelpModule
import stardust.project.dom.content.ContentElement
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.project.dom.shared.ValueUtils
import stardust.util.Utils

fun String.fileExtension(): String = FileUtilRt.getExtension(this)

fun String.trimTreeExtension(): String = Utils.trimTreeExtension(this)

fun XmlTag.isExcludedContent(): Boolean = ContentConditionalAnnotator.isExcludedContent(this)

/**
 * Reified T lets callers write getParentOfType<XmlTag>() instead of passing a class object.
 */
inline fun <reified T : PsiElement> PsiElement?.getParentOfType(): T? {
    return PsiTreeUtil.getParentOfType(this, T::class.java)
}

/**
 * Returns the tag itself only when its nullable attribute is exactly "true"; any other value, or
 * no attribute, gives null.
 */
fun XmlTag.ifNullableOrNull(): PsiElement? =
    if ("true" == this.getAttributeValue("nullable"))
        this else null

/**
 * Returns the raw value unchanged when there is no module or no enclosing tag.
 */
fun XmlAttributeValue.interpolateVariables(helpModule: HelpModule?): String {

    return value.let { text ->

        helpModule?.let { module ->

            PsiTreeUtil.getParentOfType(this, XmlTag::class.java)?.let { tag ->

                val currentProduct = module.solution.currentProduct

                // If the tag has no ContentElement DOM mapping, the variables passed to
                // ValueUtils.use are null.
                val tagReferrers = tag.let { dm    -> DomManager.getDomManager(dm.project)}
                    .getDomElement(tag) as? ContentElement

                tagReferrers?.getReferrableVariables(currentProduct).let { variables ->

                    ValueUtils.use(text, variables, currentProduct, module)
                }
            } ?: text
        } ?: text
    }
}

/**
 * Is true only for an XmlTag whose first ignore-vars attribute has the value exactly "true"; every
 * other element gives false.
 */
fun PsiElement.ignoreVars() = (this as? XmlTag)?.let {
    it.attributes
        .firstOrNull{attr -> attr.name == "ignore-vars"}?.let { attr ->
            attr.value == "true"
        }
} ?: false

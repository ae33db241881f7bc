/*
 * Resolves a bundle name held in an XML attribute value to a property bundle, for elements that
 * match the pattern built from "bundle" and "property". Every matched element gets one
 * PropBundleNameReference, and all the work happens in resolve. A blank value resolves to nothing,
 * a tag in excluded content resolves to itself, and otherwise the propmap model for the enclosing
 * tag, obtained through withNebula, finds the bundle by name.
 * SyntheticPropertyBundlePsiFilesService then exposes that bundle as PSI.
 */
package stardust.project.navigation

import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.propmaps.IPropmapModel
import com.intellij.writerside.nebula.services.withNebula
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator
import stardust.util.PsiRefUtil

class PropBundleNameReferenceProvider : StardustReferenceProviderBase() {

    override fun getPattern(): ElementPattern<*> =
        PsiRefUtil.patternForValueOf(
            "bundle",
            "property",
            false,
        )

    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<out PsiReference> {
        // No filtering happens here, and an element that is not an XmlAttributeValue later
        // resolves to null.
        return arrayOf<PsiReference>(PropBundleNameReference(element))
    }

    inner class PropBundleNameReference(element: PsiElement) : PsiReferenceBase<PsiElement>(element), StardustContentReference {

        override fun resolve(): PsiElement? {

            (element as? XmlAttributeValue)?.let { value ->

                val name = value.value.takeIf { !it.isBlank() } ?: return null

                return PsiTreeUtil.getParentOfType(value, XmlTag::class.java)?.let { propertyTag ->

                    if (ContentConditionalAnnotator.isExcludedContent(propertyTag)) {
                        // An excluded tag resolves to itself, so the reference counts as resolved
                        // and no model lookup is done.
                        return propertyTag
                    }

                    // Yields null when no propmap model is found for the tag or when it has no
                    // bundle with that name.
                    value.project.withNebula {
                        with(IPropmapModel) { it.findPropmapModelForPropertyTag(propertyTag) }
                    }?.let { propmap ->

                        propmap.findPropertyBundle(name)?.let { bundle ->

                            with(SyntheticPropertyBundlePsiFilesService) { bundle.bundleAsPsi(value.project) }
                        }
                    }

                }
            }

            return null
        }

        /**
         * Binding keeps the current element and does not use the given target.
         */
        override fun bindToElement(element: PsiElement): PsiElement = this.element
    }
}

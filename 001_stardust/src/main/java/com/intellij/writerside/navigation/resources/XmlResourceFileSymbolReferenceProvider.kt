/*
 * Creates a file reference for the value of a src or file attribute on a resource tag, passing the
 * raw value as the path; WritersideResourceFileSymbolReference does the resolving. Any other
 * attribute value gets no reference, and no search requests are offered.
 */
package com.intellij.writerside.navigation.resources

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.util.getValueTextRangeInElement

class XmlResourceFileSymbolReferenceProvider : PsiSymbolReferenceProvider {
    override fun getReferences(
        element: PsiExternalReferenceHost,
        hints: PsiSymbolReferenceHints
    ): Collection<WritersideResourceFileSymbolReference> {
        if (element !is XmlAttributeValue) return emptyList()

        // Passing true makes the search strict, so it starts above the element itself.
        val attribute = PsiTreeUtil.getParentOfType(element, XmlAttribute::class.java, true)
            ?: return emptyList()

        val tag = PsiTreeUtil.getParentOfType(attribute, XmlTag::class.java, true)
            ?: return emptyList()

        // Matching on local names ignores any namespace prefix on the tag or attribute.
        when (tag.localName to attribute.localName) {
            "resource" to "src", "resource" to "file" -> Unit
            else -> return emptyList()
        }

        return listOf(
            WritersideResourceFileSymbolReference(
                element = element,
                rangeInElement = element.getValueTextRangeInElement(),
                path = element.value,
            )
        )
    }

    override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest> = emptyList()
}

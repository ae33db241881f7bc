/*
 * Offers a code snippet file reference for the value of a `src` attribute on a `code-block` XML
 * tag. getReferences starts from the attribute value and walks up to its attribute and then its
 * tag. It checks both local names and builds one reference over the range from
 * getValueTextRangeInElement, with the value as the path. getSearchRequests returns none.
 */
package com.intellij.writerside.navigation.code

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

/**
 * Searches for `src` attributes to a code snippets.
 */
class XmlCodeSnippetFileSymbolReferenceProvider : PsiSymbolReferenceProvider {

    override fun getReferences(
        element: PsiExternalReferenceHost,
        hints: PsiSymbolReferenceHints
    ): Collection<WritersideCodeSnippetFileSymbolReference> {
        if (element !is XmlAttributeValue) return emptyList()

        // With strict set to true, the search starts above the value itself. A value outside any
        // attribute, or an attribute outside any tag, yields no reference.
        val parentAttribute = PsiTreeUtil.getParentOfType(element, XmlAttribute::class.java, true) ?: return emptyList()
        val parentTag = PsiTreeUtil.getParentOfType(parentAttribute, XmlTag::class.java, true) ?: return emptyList()
        val tagName = parentTag.localName
        val attrName = parentAttribute.localName
        // Local names ignore namespace prefixes, so a prefixed code-block tag also matches. Any
        // other tag or attribute gives an empty list.
        val matchingAttribute = tagName == "code-block" && attrName == "src"
        if (matchingAttribute) {
            val valueTextRangeInElement = element.getValueTextRangeInElement()
            // The attribute value without its quotes is the path that the reference resolves.
            val value = element.value
            return listOf(WritersideCodeSnippetFileSymbolReference(element, valueTextRangeInElement, value))
        }
        return emptyList()
    }

    override fun getSearchRequests(project: Project, target: Symbol): Collection<SearchRequest> = emptyList()
}

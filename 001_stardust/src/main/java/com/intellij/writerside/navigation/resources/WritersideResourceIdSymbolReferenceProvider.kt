/*
 * Creates a resource-id reference for a res tag's resource-id attribute in files with Writerside
 * symbol references. The id is interpolated for the tag and paired with the name of the module
 * that owns the tag; no search requests are offered.
 */
package com.intellij.writerside.navigation.resources

import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.model.search.SearchRequest
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.services.withNebula
import stardust.util.interpolateForArticleElement
import stardust.util.isWritersideFileWithSymbolReferences

class WritersideResourceIdSymbolReferenceProvider : PsiSymbolReferenceProvider {
    override fun getReferences(
        element: PsiExternalReferenceHost,
        hints: PsiSymbolReferenceHints
    ): Collection<WritersideResourceIdSymbolReference?> {
        when {
            element is XmlTag && element.name == "res" -> {}
            else -> return emptyList()
        }

        if (!element.containingFile.isWritersideFileWithSymbolReferences()) return emptyList()

        val resourceIdAttribute = element.getAttribute("resource-id") ?: return emptyList()

        val attributeValue = resourceIdAttribute.valueElement ?: return emptyList()

        return element.project.withNebula { nebula ->
            val module = nebula.findModuleForPsiElement(element) ?: return@withNebula emptyList()

            // The reference stores the interpolated id rather than the raw attribute text, and a
            // null interpolation result drops the reference.
            val resourceId = nebula.interpolateForArticleElement(attributeValue.value, element)
                ?: return@withNebula emptyList()

            listOf(
                WritersideResourceIdSymbolReference(
                    element = element,
                    rangeInElement = attributeValue.valueTextRange.shiftLeft(element.textRange.startOffset),
                    moduleName = module.name,
                    resourceId = resourceId,
                )
            )
        }
    }

    override fun getSearchRequests(
        project: Project,
        target: Symbol,
    ): Collection<SearchRequest?> = emptyList()
}

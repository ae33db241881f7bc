/*
 * Base for the plugin's symbol references, storing the host element and an optional range inside
 * it. The companion lets callers fetch only these references from everything the platform's
 * reference service reports for an element.
 */
package com.intellij.writerside.navigation.model

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReference
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.openapi.components.service
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

abstract class WritersidePsiSymbolReference(
    private val element: PsiExternalReferenceHost,
    private val rangeInElement: TextRange? = null
) : PsiSymbolReference {

    override fun getElement(): PsiExternalReferenceHost = element

    // Without an explicit range the reference covers the whole element.
    override fun getRangeInElement() = rangeInElement ?: TextRange(0, element.textLength)

    companion object {
        // Other kinds of reference on the element are filtered out, so the list is empty when none
        // match.
        fun findWritersideReferences(element: PsiElement): List<PsiSymbolReference> =
            service<PsiSymbolReferenceService>().getReferences(element).filterIsInstance<WritersidePsiSymbolReference>()
    }
}

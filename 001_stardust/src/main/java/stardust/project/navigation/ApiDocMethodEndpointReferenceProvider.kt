/*
 * Registers a soft reference on the method and endpoint attribute values of api-endpoint tags.
 * Each matching XmlAttributeValue gets one ApiDocMethodEndpointReference over its unquoted text.
 * Because multiResolve returns no results, resolve returns null and there are no completion
 * variants. The reference being soft keeps this from being flagged as an unresolved error.
 */
package stardust.project.navigation

import com.intellij.openapi.util.TextRange
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext
import stardust.util.PsiRefUtil

class ApiDocMethodEndpointReferenceProvider : StardustReferenceProviderBase() {

    override fun getPattern(): ElementPattern<*> {
        return StandardPatterns.or(
            PsiRefUtil.patternForValueOf("method", "api-endpoint", false),
            PsiRefUtil.patternForValueOf("endpoint", "api-endpoint", false))
    }

    override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<PsiReference> {
        if (psiElement is XmlAttributeValue)
            return arrayOf(ApiDocMethodEndpointReference(psiElement))
        return arrayOf()
    }

    // Soft reference over the unquoted method or endpoint value of an api-endpoint element.
    inner class ApiDocMethodEndpointReference(element: PsiElement, val path: String = element.text.trim('\"')) :
        PsiReferenceBase<PsiElement>(
            element,
            TextRange(1, path.length + 1)
        ), PsiPolyVariantReference {

        override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
            // No resolve targets yet.
            return ResolveResult.EMPTY_ARRAY
        }

        /**
         * Resolve picks a result only when exactly one exists; with the empty multiResolve above,
         * it always returns null.
         */
        override fun resolve(): PsiElement? {
            return multiResolve(false).run {
                if (size == 1) get(0).element
                else null
            }
        }

        override fun getVariants(): Array<Any> {
            return arrayOf()
        }

        /**
         * Being soft means the IDE does not highlight the value as an error when it resolves to
         * nothing.
         */
        override fun isSoft() = true
    }

}

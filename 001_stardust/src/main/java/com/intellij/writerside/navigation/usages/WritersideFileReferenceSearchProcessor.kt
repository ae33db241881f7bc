/*
 * Checks each text hit of a searched file name and reports the references there that point to the
 * target file. For hosts of external references, it asks the symbol reference service for
 * Writerside file symbol references, resolves them, and passes the matching ones to the consumer
 * as PSI references. When enabled, it also checks ordinary PSI references that cover the hit
 * offset. A false from the consumer stops the whole search.
 */
package com.intellij.writerside.navigation.usages

import com.intellij.codeWithMe.ClientId
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.model.psi.PsiSymbolService
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceService
import com.intellij.psi.ReferenceRange
import com.intellij.psi.search.RequestResultProcessor
import com.intellij.util.Processor
import com.intellij.writerside.navigation.model.WritersideFileSymbolReference

open class WritersideFileReferenceSearchProcessor(
        private val target: PsiFile,
        private val includeRegularPsiReferences: Boolean,
) : RequestResultProcessor() {
    /**
     * The service is looked up once per processor. If it is missing, construction fails with the
     * class loader and client id in the message.
     */
    private val mySymbolReferenceService: PsiSymbolReferenceService = ApplicationManager
            .getApplication()
            .getService(PsiSymbolReferenceService::class.java)
            ?: throw RuntimeException(
                    "Cannot find service ${PsiSymbolReferenceService::class.java.name} " +
                            "(classloader=${PsiSymbolReferenceService::class.java.classLoader}, client=${ClientId.currentOrNull})"
            )

    private val myPsiReferenceService = PsiReferenceService.getService()

    override fun processTextOccurrence(
            element: PsiElement,
            offsetInElement: Int,
            consumer: Processor<in PsiReference>,
    ): Boolean {
        if (element is PsiExternalReferenceHost) {
            mySymbolReferenceService.getReferences(element)
                    .filterIsInstance<WritersideFileSymbolReference>()
                    .forEach { ref ->
                        ProgressManager.checkCanceled()
                        // References that resolve to nothing are skipped.
                        val writersideFileSymbols = ref.resolveReference()
                        if (writersideFileSymbols.isEmpty()) {
                            return@forEach
                        }
                        val targetSymbol = PsiSymbolService.getInstance().asSymbol(target)
                        // The first resolved symbol equivalent to the target becomes the reported
                        // target. References with no such symbol are skipped.
                        val writersideFileTarget = writersideFileSymbols.firstOrNull { it.isEquivalentTo(targetSymbol) }
                                ?: return@forEach
                        // Returning false here leaves processTextOccurrence at once, because
                        // forEach is inline, so the remaining references are not reported.
                        if (!consumer.process(ref.createPsiReference(writersideFileTarget))) {
                            return false
                        }
                    }
        }

        if (includeRegularPsiReferences) {
            val references = myPsiReferenceService.getReferences(element, PsiReferenceService.Hints(target, offsetInElement))
            for (ref in references) {
                ProgressManager.checkCanceled()


                // Only references whose range covers the hit offset count, so a reference
                // elsewhere in the same element is not reported for this hit.
                if (!ReferenceRange.containsOffsetInElement(ref, offsetInElement)) {
                    continue
                }

                // A covering reference is reported only if it resolves to the target file itself.
                if (!ref.isReferenceTo(target)) {
                    continue
                }

                if (!consumer.process(ref)) {
                    return false
                }
            }
        }

        // Returning true lets the search go on to further occurrences.
        return true
    }
}

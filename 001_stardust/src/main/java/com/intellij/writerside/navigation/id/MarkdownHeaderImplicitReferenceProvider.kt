/*
 * Makes a Markdown header act as a reference to the Writerside ids declared in its text range.
 * Each matching declaration becomes a WritersideIdSymbol in the header's file.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.Symbol
import com.intellij.model.psi.ImplicitReferenceProvider
import com.intellij.psi.PsiElement
import com.intellij.writerside.nebula.services.withNebula
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownHeader

class MarkdownHeaderImplicitReferenceProvider : ImplicitReferenceProvider {
    override fun resolveAsReference(element: PsiElement): Collection<Symbol> {
        // Any element other than a Markdown header resolves to no symbols.
        if (element !is MarkdownHeader) return emptyList()
        val file = element.containingFile
        return element.project.withNebula next@ { solution ->
            val markdown = solution.findOriginalMarkdown(element) ?: return@next emptyList()
            // Synthetic ids are dropped. Each remaining id keeps its own range and name, but its
            // file is the header's containing file, which is captured before the lambda.
            markdown.identifierRepository.getDeclarationsByRange(element.textRange)
                .filterNot { id -> id.isSynthetic }
                .map { id -> WritersideIdSymbol(file, id.range, id.name) }
        }
    }
}

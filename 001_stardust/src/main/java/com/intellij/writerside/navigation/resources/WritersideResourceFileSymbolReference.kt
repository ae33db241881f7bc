/*
 * Resolves a resource path in an article to a file symbol. It first asks Nebula which article
 * element sits at the host's offset and, when that is a resource tag, reuses the file that tag
 * resolved. Otherwise it resolves the path itself from the solution root, the owning module and
 * the host file's folder. Both routes yield at most one symbol.
 */
package com.intellij.writerside.navigation.resources

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.PathUtil
import com.intellij.writerside.navigation.model.WritersideFileSymbolReference
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.content.article.tags.ResourceTag
import nebula.core.content.article.tags.isContainsSlash
import nebula.core.content.article.tags.resolveRelativePath
import nebula.core.project.HelpModule

class WritersideResourceFileSymbolReference(
    element: PsiExternalReferenceHost,
    rangeInElement: TextRange,
    path: String,
) : WritersideFileSymbolReference(element, rangeInElement, path) {
    override fun resolveReference(): Collection<WritersideResourceFileSymbol> =
        element.project.withNebula { nebula ->
            val resourceTag = nebula.findArticleForPsiElement(element)?.root?.findElementByOffset(element.textOffset)
            if (resourceTag is ResourceTag) {
                return@withNebula toSymbolList(resourceTag.fileSource.result?.nullableFile)
            }

            val solution = nebula.solution

            // With no virtual file or no parent folder there is nothing to resolve relative paths
            // against, so the result is empty.
            val parentDirectory = element.containingFile.virtualFile?.parent ?: return@withNebula emptyList()

            // A file outside every module falls back to the current product module.
            val module = solution.getModuleForFile(element.containingFile)
                ?: solution.currentProductModule
                ?: return@withNebula emptyList()

            fallbackResolve(solution.root, module, parentDirectory)
        }

    private fun fallbackResolve(
        solutionRoot: VirtualFile,
        module: HelpModule,
        parentDirectory: VirtualFile,
    ): Collection<WritersideResourceFileSymbol> {
        val safePath = PathUtil.toSystemIndependentName(path)

        val file = when {
            safePath.isContainsSlash() -> {
                resolveRelativePath(solutionRoot, module.root, parentDirectory, safePath)
            }

            else -> module.findFile(safePath, module.resourcesFolder)
        }

        return toSymbolList(file)
    }

    /**
     * Turns the file into its PSI file and then a one-element list; a null file, or one for which
     * PSI finds no file, gives an empty list.
     */
    private fun toSymbolList(virtualFile: VirtualFile?) =
        virtualFile
            ?.let(element.project.let { PsiManager.getInstance(it)::findFile })
            ?.let(::WritersideResourceFileSymbol)
            ?.let(::listOf)
            ?: emptyList()
}

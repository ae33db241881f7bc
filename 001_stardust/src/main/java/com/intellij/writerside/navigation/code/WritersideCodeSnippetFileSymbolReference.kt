/*
 * Turns a snippet path written in a document into the file it names. resolveReference runs inside
 * withNebula to get the solution. It finds the document's directory and help module and passes
 * them to fallbackResolve. Paths containing a slash are resolved against the solution root, the
 * module root and the document directory. A bare file name is looked up in the module's snippets
 * folder. Any missing piece yields an empty collection, and a found file becomes a one-element
 * list.
 */
package com.intellij.writerside.navigation.code

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.PathUtil
import com.intellij.writerside.navigation.model.WritersideFileSymbolReference
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.content.article.tags.isContainsSlash
import nebula.core.content.article.tags.resolveRelativePath
import nebula.core.project.HelpModule

/**
 * Resolves a code snippet path to the symbol of the referenced file.
 */
class WritersideCodeSnippetFileSymbolReference(
    element: PsiExternalReferenceHost,
    rangeInElement: TextRange,
    path: String
) : WritersideFileSymbolReference(element, rangeInElement, path) {

    override fun resolveReference(): Collection<WritersideCodeSnippetFileSymbol> {
        val project = element.project
        return project.withNebula { solution ->
            val solution = solution.solution
            // A document without a virtual file has no parent directory and resolves to nothing.
            val parentDirectory = element.containingFile.virtualFile?.parent ?: return@withNebula emptyList()
            // When the document belongs to no module, the current product module is used instead;
            // if neither exists, nothing resolves.
            val module = solution.getModuleForFile(element.containingFile) ?: solution.currentProductModule
            ?: return@withNebula emptyList()

            fallbackResolve(solution.root, module, parentDirectory)
        }
    }

    private fun fallbackResolve(
        solutionRoot: VirtualFile,
        module: HelpModule,
        parentDirectory: VirtualFile
    ): Collection<WritersideCodeSnippetFileSymbol> {
        // Backslashes become forward slashes, so `code\Main.kt` takes the relative-path branch
        // just like `code/Main.kt`.
        val safePath = PathUtil.toSystemIndependentName(path)
        return if (safePath.isContainsSlash()) {
            val relativePath = resolveRelativePath(solutionRoot, module.root, parentDirectory, safePath)
            relativePath.toSymbolList()
        } else {
            // A bare name such as Main.kt is searched only in the module's snippets folder.
            val snippetsFile = module.findFile(safePath, module.snippetsFolder)
            snippetsFile.toSymbolList()
        }
    }

    private fun VirtualFile?.toSymbolList(): Collection<WritersideCodeSnippetFileSymbol> {
        // A null file, or one that has no PSI, gives an empty list.
        this ?: return emptyList()
        val file = PsiManager.getInstance(element.project).findFile(this) ?: return emptyList()
        return listOf(WritersideCodeSnippetFileSymbol(file))
    }
}

/*
 * Supplies file references for the openapi-path attribute of api-endpoint, api-doc, api-schema and
 * api-webhook tags. Each matching attribute value gets one OpenApiPathReference. A value
 * containing a slash resolves relative to the current file's directory. A bare name is looked up
 * by file name in the module's API files folders. Rebinding to another file writes back the bare
 * file name when the target lies in such a folder, and otherwise a path relative to the current
 * file.
 */
package stardust.project.navigation

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import com.intellij.writerside.nebula.services.DesignatedFolderService
import com.intellij.writerside.nebula.util.DeprecatedPaths
import nebula.core.content.article.tags.isContainsSlash
import stardust.project.HelpSolution
import stardust.util.PsiRefUtil
import kotlin.io.path.name

class ApiDocOpenApiReferenceProvider : StardustReferenceProviderBase() {
    override fun getPattern(): ElementPattern<out PsiElement> {
        return StandardPatterns.or(*arrayOf(
            PsiRefUtil.patternForValueOf("openapi-path", "api-endpoint", false),
            PsiRefUtil.patternForValueOf("openapi-path", "api-doc", false),
            PsiRefUtil.patternForValueOf("openapi-path", "api-schema", false),
            PsiRefUtil.patternForValueOf("openapi-path", "api-webhook", false)))
    }

    override fun getReferencesByElement(
        psiElement: PsiElement,
        processingContext: ProcessingContext,
    ): Array<OpenApiPathReference> {
        // Only attribute values carry the path text, so any other matched element gets no
        // reference.
        if (psiElement is XmlAttributeValue) {
            return arrayOf(OpenApiPathReference(psiElement))
        }

        return arrayOf()
    }

    inner class OpenApiPathReference(
        element: XmlAttributeValue,
        private val path: String = element.value,
    ) : PsiReferenceBase<PsiElement>(element), PsiPolyVariantReference {

        /**
         * Created once per reference, while the module name is looked up again on each call.
         */
        private val designatedFolderService = DesignatedFolderService(element.project)

        private fun getModuleName() = HelpSolution.getInstance(element.project)
            .getModuleForFile(element.containingFile)?.name

        private fun getDesignatedFoldersPaths() =
            designatedFolderService.getDesignatedFolders(
                DesignatedFolderKind.API_FILES, getModuleName() ?: "", null
            ).map { it.path }

        /**
         * This is a plain string-prefix test of the full path against each API files folder path.
         */
        private fun isInDesignatedFolder(
            path: String = this.path
        ): Boolean = getDesignatedFoldersPaths().any { path.startsWith(it) }

        override fun bindToElement(file: PsiElement): PsiElement {
            val newFile = file.containingFile.virtualFile
            val path = newFile.path
            // A file inside an API files folder is referenced by its bare name, which matches how
            // multiResolve searches those folders by name. Any other file is referenced by its
            // path relative to the current file's directory.
            val name = if (isInDesignatedFolder(path)) {
                newFile.toNioPath().name
            } else {
                VfsUtilCore.findRelativePath(
                    element.containingFile.virtualFile.parent,
                    newFile, '/'
                )
            } ?: return element

            // This calls the base rename directly, so the computed name replaces the value as is,
            // skipping the DeprecatedPaths step in handleElementRename below.
            return super.handleElementRename(name)
        }

        override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
            // originalFile makes a copy used during completion resolve against the real file's
            // directory.
            val basePath = element.containingFile.originalFile.virtualFile.parent

            // Paths containing a slash are relative to the current file; bare names are searched in the API files folders
            if (path.isContainsSlash()) {
                return VfsUtilCore.findRelativeFile(path, basePath)?.let {
                    VirtualFileUtil.findPsiFile(it, element.project)
                }?.let { arrayOf(PsiElementResolveResult(it)) } ?: ResolveResult.EMPTY_ARRAY
            }

            // A file whose module can't be found resolves to nothing. Matching is by exact file
            // name, so the same name found in several API folders yields several results.
            return designatedFolderService.getFiles(
                DesignatedFolderKind.API_FILES,
                getModuleName() ?: return arrayOf(),
                null,
                true
            ) { it.name == path }
                .mapNotNull { VirtualFileUtil.findPsiFile(it, element.project) }
                .map { PsiElementResolveResult(it) }
                .toTypedArray()
        }

        override fun resolve(): PsiElement? {
            val resolveResults = multiResolve(false)
            // Missing or ambiguous matches give null: for example, spec.yaml found in two folders
            // gives two results and so no single target.
            return if (resolveResults.size == 1) resolveResults[0].element else null
        }

        override fun getVariants(): Array<Any> {
            // This reference offers no completion variants.
            return arrayOf()
        }

        override fun handleElementRename(newElementName: String): PsiElement {
            // The new name is combined with the current attribute value through
            // DeprecatedPaths.renamed before being written.
            return super.handleElementRename(
                DeprecatedPaths.renamed(
                    (element as XmlAttributeValue).value,
                    newElementName
                )
            )
        }
    }

}

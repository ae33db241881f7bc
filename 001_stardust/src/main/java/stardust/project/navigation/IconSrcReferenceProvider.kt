/*
 * Resolves the src attribute value matched by the pattern built from "src" and "icon" to the icon
 * file it names. Each XmlAttributeValue gets one IconPathReference. multiResolve first finds the
 * element's module through the Nebula solution. A bare name is then looked up in that module under
 * the current product's key. A value with a slash is resolved relative to the solution root, the
 * module root and the directory of the containing file. Only regular files count, so there is at
 * most one result.
 */
package stardust.project.navigation

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.openapi.vfs.isFile
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementResolveResult
import com.intellij.psi.PsiPolyVariantReference
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.ResolveResult
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.PathUtil
import com.intellij.util.ProcessingContext
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.nebula.util.DeprecatedPaths

import nebula.core.content.article.tags.Icon
import nebula.core.content.article.tags.isContainsSlash
import nebula.core.content.article.tags.resolveRelativePath
import nebula.core.project.HelpModule
import nebula.core.project.HelpSolution

import stardust.util.PsiRefUtil

class IconSrcReferenceProvider: StardustReferenceProviderBase() {

  override fun getPattern(): ElementPattern<*> = StandardPatterns.or(
      PsiRefUtil.patternForValueOf("src", "icon", false),
    )

  override fun getReferencesByElement(psiElement: PsiElement, processingContext: ProcessingContext): Array<PsiReference> =
    if (psiElement is XmlAttributeValue)
      arrayOf(IconPathReference(psiElement))
    else
      emptyArray()


  /**
   * The path is taken from the attribute value when the reference is created, so a later edit of
   * the text is not reflected in this instance.
   */
  inner class IconPathReference(element: XmlAttributeValue,
                                val path: String = element.value) : PsiReferenceBase<PsiElement>(element), PsiPolyVariantReference {

    override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> {
      val project = element.project
      return project.withNebula { solutionWrapper ->
        val solution = solutionWrapper.solution
        val module = solution.fromPsiElement(element)

        // An element outside any module of the solution resolves to nothing.
        if (module ==  null) {
          return@withNebula ResolveResult.EMPTY_ARRAY
        }

        val file = getIconVirtualFile(solution, module, path)?.let {
          it.findPsiFile(project)
        }

        if (file != null) {
          arrayOf<ResolveResult>(PsiElementResolveResult(file))
        } else {
          ResolveResult.EMPTY_ARRAY
        }
      }
    }

    private fun getIconVirtualFile(helpSolution: HelpSolution, helpModule: HelpModule, src: String): VirtualFile? {
      // Backslashes become forward slashes first, so "img\a.svg" is checked as "img/a.svg" and
      // takes the path branch.
      val safeSrc = PathUtil.toSystemIndependentName(src)
      return if (!safeSrc.isContainsSlash()) {
        getIconForNonPath(helpSolution, helpModule, safeSrc)
      } else {
        getIconForPath(helpSolution, helpModule, safeSrc)
      }
    }

    private fun getIconForNonPath(
      helpSolution: HelpSolution,
      helpModule: HelpModule,
      safeSrc: String
    ): VirtualFile? {
      // Without a current product there is no key, so bare icon names never resolve.
      val productKey = helpSolution.currentProduct?.productKey ?: return null
      // The takeIf drops a match that is a directory.
      return with(Icon) { helpModule.findIconInModule(productKey, safeSrc) }?.takeIf { it.isFile }
    }

    private fun getIconForPath(
      helpSolution: HelpSolution,
      helpModule: HelpModule,
      safeSrc: String
    ): VirtualFile? {
      // originalFile points to the real file when this PSI is a non-physical copy. Any missing
      // step gives a null directory, which is passed on as is.
      val containingDir = element.containingFile?.originalFile?.parent?.virtualFile
      return resolveRelativePath(
        helpSolution.root,
        helpModule.root,
        containingDir,
        safeSrc
      )?.takeIf { it.isFile }
    }

    // Since multiResolve returns either one file or none, this gives that file or null.
    override fun resolve() = multiResolve(false).let {
      if (it.size == 1) it[0].element else null
    }

    // No completion variants are offered for icon sources.
    override fun getVariants() = emptyArray<Any>()

    // The cast holds because the constructor takes only an XmlAttributeValue.
    // DeprecatedPaths.renamed builds the new text from the current value and the new name before
    // the base class writes it.
    override fun handleElementRename(newElementName: String): PsiElement = super.handleElementRename(
      DeprecatedPaths.renamed((element as XmlAttributeValue).value, newElementName))
  }

}

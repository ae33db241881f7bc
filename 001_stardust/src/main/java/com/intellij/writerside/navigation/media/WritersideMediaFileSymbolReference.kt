/*
 * Resolves a media path written in a document element to the PSI file it names, working inside the
 * Nebula help-solution context. The public entry point finds the article that holds the element.
 * The private overload then reads the article's container file and root, interpolates the path at
 * the element's position in the document, and asks the effective help module to map that path to a
 * file. If any of these lookups comes back null, the result is an empty collection. Subclasses
 * such as the video reference wrap the files in their own symbol type.
 */
package com.intellij.writerside.navigation.media

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.writerside.navigation.model.WritersideFileSymbolReference
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper
import com.intellij.writerside.nebula.services.withNebula
import com.intellij.writerside.nebula.util.decodeUrl
import com.intellij.writerside.util.getOriginAttributeValue
import stardust.util.resolveMediaPathToPsiFile
import nebula.core.content.article.Article
import nebula.core.model.ModelTagElement
import nebula.core.project.HelpModule

abstract class WritersideMediaFileSymbolReference(
  element: PsiExternalReferenceHost,
  rangeInElement: TextRange,
  path: String,
) : WritersideFileSymbolReference(element, rangeInElement, path) {

  override fun resolveToPsiFiles(): Collection<PsiFile> {
    val project = element.project
    return project.withNebula helperService@{ solutionWrapper: NebulaHelpSolutionWrapper ->
      val article = solutionWrapper.findArticleForPsiElement(element)
      // An element that no article owns has no media context, so nothing resolves.
      if (article == null) {
        emptyList()
      }
      else {
        // Converting to a set drops any duplicate files before the collection is returned.
        this@WritersideMediaFileSymbolReference.resolveToPsiFiles(solutionWrapper, article).toSet()
      }
    }
  }

  /**
   * Assets from a different module are found when the element has an origin attribute
   * naming that module. Otherwise, the module of the article is used.
   *
   * @return [HelpModule] of this [element], can be the same or different from the module of [article]
   */
  protected fun findEffectiveHelpModule(solutionWrapper: NebulaHelpSolutionWrapper, article: Article): HelpModule {
    return element.getOriginAttributeValue(solutionWrapper)?.let(solutionWrapper::findModuleByName)
           ?: article.helpModule
  }

  private fun resolveToPsiFiles(solutionWrapper: NebulaHelpSolutionWrapper, article: Article): Collection<PsiFile> {
    // The container file and root are both required: the media path is resolved relative to the
    // file, and the interpolation context comes from the root.
    val file = article.containerFile ?: return emptyList()
    val root = article.root ?: return emptyList()
    val referencedFilePath = computeReferencedFilePath(root) ?: return emptyList()

    // The module lookup returns a nullable file, which becomes a one-element list or an empty
    // list.
    return findEffectiveHelpModule(solutionWrapper, article).resolveMediaPathToPsiFile(file, referencedFilePath)?.let(::listOf).orEmpty()
  }

  protected fun computeReferencedFilePath(root: ModelTagElement): String? {
    // rangeInElement is relative to the element, so it is shifted into document coordinates. For
    // example, a range starting at 1 in an element with offset 120 starts at 121.
    val rangeInDocument = rangeInElement.shiftRight(element.textOffset)
    // When no element is found at that offset, the root is used so that interpolation still has a
    // context.
    val documentElement = root.findElementByOffset(rangeInDocument.startOffset) ?: root
    val problem = documentElement.interpolateString(path)
    // The interpolated string comes from the result of the interpolation outcome and is
    // URL-decoded before use as a path.
    return decodeUrl(problem?.result)
  }

}

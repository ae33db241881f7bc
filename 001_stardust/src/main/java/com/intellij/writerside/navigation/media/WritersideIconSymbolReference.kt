/*
 * Resolves an icon path to icon file symbols. resolveToPsiFiles finds the article that owns the
 * element, that article's help module and the directory of the containing file. It computes the
 * path from the article root and resolves it first to a virtual file, then to a PSI file. A miss
 * at any step gives an empty list, and resolveReference wraps each result.
 */
package com.intellij.writerside.navigation.media

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiFile
import com.intellij.writerside.navigation.model.WritersideFileSymbol
import com.intellij.writerside.navigation.model.WritersideIconFileSymbol
import com.intellij.writerside.nebula.services.withNebula
import stardust.util.resolveIconPathToVirtualFile
import com.intellij.openapi.util.TextRange

class WritersideIconSymbolReference(
  element: PsiExternalReferenceHost, rangeInElement: TextRange, path: String,
) : WritersideMediaFileSymbolReference(element, rangeInElement, path) {
  override fun resolveReference(): Collection<WritersideFileSymbol> {
    return resolveToPsiFiles().map { WritersideIconFileSymbol(it) }
  }

  override fun resolveToPsiFiles(): Collection<PsiFile> {
    val project = element.project
    return project.withNebula { nebula ->
      val solution = nebula.solution
      val article = nebula.findArticleForPsiElement(element) ?: return@withNebula emptyList()
      val module = findEffectiveHelpModule(nebula, article)
      // originalFile is used so that a non-physical copy still resolves against the real file's
      // directory. The directory may be null and is passed on as null.
      val topicFile = element.containingFile?.originalFile?.parent?.virtualFile
      val root = article.root ?: return@withNebula emptyList()
      val filePath = computeReferencedFilePath(root) ?: return@withNebula emptyList()
      val imageFile = resolveIconPathToVirtualFile(solution, module, filePath, topicFile) ?: return@withNebula emptyList()
      val psiFile = imageFile.findPsiFile(project) ?: return@withNebula emptyList()
      listOf(psiFile)
    }
  }
}

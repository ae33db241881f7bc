/*
 * Resolves an image path found in a configuration file to image file symbols. It locates the help
 * module whose root strictly contains the file, computes the path against that module's build
 * profiles root, and resolves it to a PSI file. A miss at any step gives an empty result.
 */
package com.intellij.writerside.navigation.media

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.writerside.navigation.model.WritersideImageFileSymbol
import com.intellij.writerside.nebula.services.withNebula
import stardust.util.resolveMediaPathToPsiFile

class WritersideConfigImageSymbolReference(
  element: PsiExternalReferenceHost, rangeInElement: TextRange, path: String,
) : WritersideMediaFileSymbolReference(element, rangeInElement, path) {

  override fun resolveReference(): Collection<WritersideImageFileSymbol> {
    val project = element.project
    val psiFiles = project.withNebula { nebula ->
      val topic = element.containingFile.virtualFile ?: return@withNebula emptyList()
      val module = nebula.helpModules.find { VfsUtil.isAncestor(it.root, topic, true) } ?: return@withNebula emptyList()
      val root = module.buildProfiles.root ?: return@withNebula emptyList()
      val filePath = computeReferencedFilePath(root) ?: return@withNebula emptyList()
      // topic cannot be null here, because the null case already returned an empty list.
      val file = module.resolveMediaPathToPsiFile(topic!!, filePath) ?: return@withNebula emptyList()
      listOf(file)
    }
    return psiFiles.map { WritersideImageFileSymbol(it) }
  }
}

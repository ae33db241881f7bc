/*
 * Resolves an image path to image file symbols by wrapping each PSI file returned by
 * resolveToPsiFiles in a WritersideImageFileSymbol.
 */
package com.intellij.writerside.navigation.media

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.writerside.navigation.model.WritersideImageFileSymbol

class WritersideImageSymbolReference(
  element: PsiExternalReferenceHost, rangeInElement: TextRange, path: String,
) : WritersideMediaFileSymbolReference(element, rangeInElement, path) {

  override fun resolveReference(): Collection<WritersideImageFileSymbol> {
    return resolveToPsiFiles().map { WritersideImageFileSymbol(it) }
  }
}

/*
 * Resolves video paths through the inherited media-file lookup, then wraps each resolved PSI file
 * in a video file symbol.
 */
package com.intellij.writerside.navigation.media

import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.util.TextRange
import com.intellij.writerside.navigation.model.WritersideVideoFileSymbol

class WritersideVideoSymbolReference(
  element: PsiExternalReferenceHost,
  rangeInElement: TextRange,
  path: String,
) : WritersideMediaFileSymbolReference(element, rangeInElement, path) {

  override fun resolveReference(): Collection<WritersideVideoFileSymbol> {
    return resolveToPsiFiles().map(::WritersideVideoFileSymbol)
  }

}

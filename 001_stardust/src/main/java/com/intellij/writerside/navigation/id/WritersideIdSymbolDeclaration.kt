/*
 * Attaches an ID symbol to a PSI element and defaults the declared range to the element's whole
 * text, for example 0..12 for a 12-character element.
 */
package com.intellij.writerside.navigation.id

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.writerside.navigation.model.WritersideSymbolDeclaration

class WritersideIdSymbolDeclaration(
  symbol: WritersideIdSymbol,
  element: PsiElement,
  rangeInElement: TextRange? = null,
) : WritersideSymbolDeclaration(
  symbol,
  element,
  rangeInElement ?: TextRange(0, element.textLength),
)

// Stand-in for the host platform's PsiSymbolDeclaration: the place in PSI where a symbol is declared.
package com.intellij.model.psi

import com.intellij.model.Symbol

interface PsiSymbolDeclaration {
  val symbol: Symbol
}

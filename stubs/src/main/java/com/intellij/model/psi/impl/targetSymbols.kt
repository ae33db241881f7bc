// Stand-in for the host platform's target-symbol lookup: the symbols declared or referenced at an offset of a file,
// from the registered declaration providers (<psi.declarationProvider>), symbol references and implicit references
// (<psi.implicitReferenceProvider>).
@file:JvmName("TargetSymbolsKt")

package com.intellij.model.psi.impl

import com.intellij.model.Symbol
import com.intellij.model.psi.ImplicitReferenceProvider
import com.intellij.model.psi.PsiSymbolDeclarationProvider
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.psi.PsiFile
import host.Extensions

/** The symbols at the offset, and whether they come from declarations there. */
fun targetDeclarationAndReferenceSymbols(file: PsiFile, offset: Int): Pair<Collection<Symbol>, Boolean> {
  val leaf = file.findElementAt(offset) ?: (if (offset > 0) file.findElementAt(offset - 1) else null) ?: return Pair(emptyList(), false)
  val declared = ArrayList<Symbol>()
  var element = leaf
  while (true) {
    val inElement = offset - element.textRange.startOffset
    for (provider in Extensions.instances("com.intellij.psi.symbolDeclarationProvider")) {
      if (provider is PsiSymbolDeclarationProvider) provider.getDeclarations(element, inElement).mapTo(declared) { it.symbol }
    }
    if (declared.isNotEmpty() || element is PsiFile) break
    element = element.parent ?: break
  }
  if (declared.isNotEmpty()) return Pair(declared, true)
  val referenced = ArrayList<Symbol>()
  element = leaf
  while (true) {
    val inElement = offset - element.textRange.startOffset
    for (reference in PsiSymbolReferenceService.getService().getReferences(element, PsiSymbolReferenceHints.offsetHint(inElement))) {
      referenced.addAll(reference.resolveReference())
    }
    for (provider in Extensions.instances("com.intellij.psi.implicitReferenceProvider")) {
      if (provider is ImplicitReferenceProvider) referenced.addAll(provider.resolveAsReference(element))
    }
    if (referenced.isNotEmpty() || element is PsiFile) break
    element = element.parent ?: break
  }
  return Pair(referenced, false)
}

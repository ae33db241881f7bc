// Stand-in for the host platform's PsiSymbolDeclarationProvider: the symbols declared at an offset of an element.
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;

import java.util.Collection;

public interface PsiSymbolDeclarationProvider {
  Collection<? extends PsiSymbolDeclaration> getDeclarations(PsiElement element, int offsetInElement);
}

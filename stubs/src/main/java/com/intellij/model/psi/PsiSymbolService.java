// Stand-in for the host platform's PsiSymbolService: PSI elements seen as symbols and back.
package com.intellij.model.psi;

import com.intellij.model.Pointer;
import com.intellij.model.Symbol;
import com.intellij.psi.PsiElement;

import java.util.Objects;

public final class PsiSymbolService {
  private static final PsiSymbolService INSTANCE = new PsiSymbolService();

  public static PsiSymbolService getInstance() {
    return INSTANCE;
  }

  public Symbol asSymbol(PsiElement element) {
    return new PsiElementSymbol(element);
  }

  /** The element a symbol from asSymbol wraps, or null for other symbols. */
  public PsiElement extractElementFromSymbol(Symbol symbol) {
    return symbol instanceof PsiElementSymbol s ? s.element : null;
  }

  private record PsiElementSymbol(PsiElement element) implements Symbol {
    @Override
    public Pointer<? extends Symbol> createPointer() {
      return Pointer.hardPointer(this);
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof PsiElementSymbol s && Objects.equals(s.element, element);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(element);
    }
  }
}

// Stand-in for the host platform's PsiLanguageInjectionHost: an element whose text may hold another language.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();
}

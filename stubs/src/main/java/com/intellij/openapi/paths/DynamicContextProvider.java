// Stand-in for the host platform's DynamicContextProvider: tells where in an element's text path references may start.
package com.intellij.openapi.paths;

import com.intellij.psi.PsiElement;

public interface DynamicContextProvider {
  /** The offset from which paths are read; -1 blocks path references in the element. */
  int getOffset(PsiElement element, int offset, String elementText);
}

// Stand-in for the host platform's PsiExternalReferenceHost: a PSI element that symbol-reference providers may add
// references to.
package com.intellij.model.psi;

import com.intellij.psi.PsiElement;

public interface PsiExternalReferenceHost extends PsiElement {
}

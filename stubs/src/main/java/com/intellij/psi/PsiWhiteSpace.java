// Stand-in for the host platform's PsiWhiteSpace: a run of spaces and line breaks between other elements.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}

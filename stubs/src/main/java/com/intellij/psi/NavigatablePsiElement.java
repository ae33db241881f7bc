// Stand-in for the host platform's NavigatablePsiElement: a PSI element the user can navigate to (opens its file at it).
package com.intellij.psi;

import com.intellij.pom.Navigatable;

public interface NavigatablePsiElement extends PsiElement, Navigatable {
}

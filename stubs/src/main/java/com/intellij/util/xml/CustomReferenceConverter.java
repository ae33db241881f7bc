// Stand-in for the host platform's CustomReferenceConverter: a converter that makes its own PSI references for a value.
package com.intellij.util.xml;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

public interface CustomReferenceConverter<T> {
  PsiReference @NotNull [] createReferences(GenericDomValue<T> value, PsiElement element, ConvertContext context);
}

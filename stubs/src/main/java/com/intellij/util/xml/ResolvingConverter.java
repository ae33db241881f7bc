// Stand-in for the host platform's ResolvingConverter: a converter that also offers completion variants and resolves to PSI.
package com.intellij.util.xml;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class ResolvingConverter<T> extends Converter<T> {
  /** The values offered for completion. */
  public abstract @NotNull Collection<? extends T> getVariants(ConvertContext context);

  public @Nullable LookupElement createLookupElement(T t) {
    return null;
  }

  /** Fixes offered where the value does not resolve. */
  public LocalQuickFix @Nullable [] getQuickFixes(ConvertContext context) {
    return LocalQuickFix.EMPTY_ARRAY;
  }

  /** The PSI a resolved value stands for; a PSI value stands for itself. */
  public @Nullable PsiElement getPsiElement(@Nullable T resolvedValue) {
    return resolvedValue instanceof PsiElement ? (PsiElement) resolvedValue : null;
  }

  public @Nullable PsiElement resolve(T o, ConvertContext context) {
    return getPsiElement(o);
  }

  /** Called when the element the value refers to is renamed: writes the new name. */
  public void handleElementRename(GenericDomValue<T> element, ConvertContext context, String newElementName) {
    element.setStringValue(newElementName);
  }
}

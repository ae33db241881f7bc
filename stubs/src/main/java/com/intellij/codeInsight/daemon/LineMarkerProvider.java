// Stand-in for the host platform's LineMarkerProvider: puts gutter icons at elements of a file.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

public interface LineMarkerProvider {
  LineMarkerInfo<?> getLineMarkerInfo(PsiElement element);

  /** The name of the provider in the settings, or null. */
  default String getName() {
    return null;
  }

  /** The icon of the provider in the settings, or null. */
  default javax.swing.Icon getIcon() {
    return null;
  }

  default void collectSlowLineMarkers(List<? extends PsiElement> elements, Collection<? super LineMarkerInfo<?>> result) {
  }
}

// Stand-in for the host platform's RelatedItemLineMarkerProvider: a line-marker provider whose icons lead to related items.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RelatedItemLineMarkerProvider implements LineMarkerProvider {
  @Override
  public RelatedItemLineMarkerInfo<?> getLineMarkerInfo(PsiElement element) {
    return null;
  }

  @Override
  public void collectSlowLineMarkers(List<? extends PsiElement> elements, Collection<? super LineMarkerInfo<?>> result) {
    for (PsiElement element : elements) {
      List<RelatedItemLineMarkerInfo<?>> markers = new ArrayList<>();
      collectNavigationMarkers(element, markers);
      result.addAll(markers);
    }
  }

  protected void collectNavigationMarkers(PsiElement element, Collection<? super RelatedItemLineMarkerInfo<?>> result) {
  }
}

// Stand-in for the host platform's PsiTargetPresentationRenderer: lists PSI targets by their file name.
package com.intellij.codeInsight.navigation.impl;

import com.intellij.codeInsight.navigation.TargetPresentationProvider;
import com.intellij.platform.backend.presentation.TargetPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiTargetPresentationRenderer<T extends PsiElement> implements TargetPresentationProvider<T> {
  @Override
  public TargetPresentation getPresentation(T element) {
    PsiFile file = element.getContainingFile();
    return TargetPresentation.builder(file == null ? element.getText() : file.getName()).presentation();
  }
}

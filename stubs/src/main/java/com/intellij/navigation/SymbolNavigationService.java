// Stand-in for the host platform's SymbolNavigationService: navigation targets of PSI elements.
package com.intellij.navigation;

import com.intellij.model.Pointer;
import com.intellij.platform.backend.navigation.NavigationRequest;
import com.intellij.platform.backend.navigation.NavigationTarget;
import com.intellij.platform.backend.presentation.TargetPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class SymbolNavigationService {
  private static final SymbolNavigationService INSTANCE = new SymbolNavigationService();

  public static SymbolNavigationService getInstance() {
    return INSTANCE;
  }

  /** A target that leads to the element's start in its file. */
  public NavigationTarget psiElementNavigationTarget(PsiElement element) {
    return new NavigationTarget() {
      @Override
      public Pointer<? extends NavigationTarget> createPointer() {
        return Pointer.hardPointer(this);
      }

      @Override
      public TargetPresentation computePresentation() {
        PsiFile file = element.getContainingFile();
        // This stub presents only the element's text (or the file name) with the file name as
        // location, and no icon, unlike the platform's presentation of PSI targets.
        return TargetPresentation.builder(element instanceof PsiFile f ? f.getName() : element.getText())
          .locationText(file == null ? null : file.getName()).presentation();
      }

      @Override
      public NavigationRequest navigationRequest() {
        PsiFile file = element.getContainingFile();
        return file == null || !element.isValid() ? null : NavigationRequest.sourceNavigationRequest(file, element.getTextRange());
      }
    };
  }
}

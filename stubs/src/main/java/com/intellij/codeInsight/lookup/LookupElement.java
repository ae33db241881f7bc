// Stand-in for the host platform's LookupElement: one completion variant (its lookup strings, presentation, insertion).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;

import java.util.Set;

public abstract class LookupElement extends UserDataHolderBase {
  public static final LookupElement[] EMPTY_ARRAY = new LookupElement[0];

  public abstract String getLookupString();

  public Set<String> getAllLookupStrings() {
    return Set.of(getLookupString());
  }

  public Object getObject() {
    return this;
  }

  /**
   * Only a PsiElement object counts here; the platform also unwraps smart pointers and resolve
   * results.
   */
  public PsiElement getPsiElement() {
    return getObject() instanceof PsiElement element ? element : null;
  }

  public boolean isValid() {
    return true;
  }

  public boolean isCaseSensitive() {
    return true;
  }

  public void handleInsert(InsertionContext context) {
  }

  public void renderElement(LookupElementPresentation presentation) {
    presentation.setItemText(getLookupString());
  }

  /** The presentation renderElement gives. */
  public LookupElementPresentation getPresentation() {
    LookupElementPresentation presentation = new LookupElementPresentation();
    renderElement(presentation);
    return presentation;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}

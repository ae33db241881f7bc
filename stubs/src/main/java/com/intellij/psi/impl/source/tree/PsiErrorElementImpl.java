// Stand-in for the host platform's PsiErrorElementImpl: an error mark left by a parser, empty or over the text it
// could not read.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;

public class PsiErrorElementImpl extends CompositePsiElement implements PsiErrorElement {
  private final String errorDescription;

  public PsiErrorElementImpl(String errorDescription) {
    super(TokenType.ERROR_ELEMENT);
    this.errorDescription = errorDescription;
  }

  @Override
  public String getErrorDescription() {
    return errorDescription;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitErrorElement(this);
  }

  @Override
  public String toString() {
    return "PsiErrorElement:" + errorDescription;
  }
}

// Stand-in for the host platform's LeafPsiElement: a token of the syntax tree, holding its text.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends PsiTreeNode {
  private String text;

  public LeafPsiElement(IElementType type, CharSequence text) {
    super(type);
    this.text = text.toString();
  }

  public IElementType getTokenType() {
    return getElementType();
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public int getTextLength() {
    return text.length();
  }

  /** Replaces the token's text, and writes it to the file's document. */
  public LeafPsiElement replaceWithText(String newText) {
    this.text = newText;
    subtreeChanged();
    return this;
  }

  /** Sets the text while a tree is being built, with no write to any document. */
  void setTextSilently(String newText) {
    this.text = newText;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getElementType() + ")";
  }
}

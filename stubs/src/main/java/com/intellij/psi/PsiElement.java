// Stand-in for the host platform's PsiElement: a node of the syntax tree of a file, with its text, offsets, neighbours
// and the edits that write back to the file's document.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  Language getLanguage();

  PsiManager getManager();

  PsiElement[] getChildren();

  PsiElement getParent();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getStartOffsetInParent();

  /** The range of this element within its parent. */
  default TextRange getTextRangeInParent() {
    return TextRange.from(getStartOffsetInParent(), getTextLength());
  }

  int getTextLength();

  /** The deepest element (a leaf) at the offset, relative to this element's start. */
  PsiElement findElementAt(int offset);

  PsiReference findReferenceAt(int offset);

  int getTextOffset();

  String getText();

  char[] textToCharArray();

  boolean textMatches(CharSequence text);

  boolean textContains(char c);

  PsiElement getNavigationElement();

  PsiElement getOriginalElement();

  void accept(PsiElementVisitor visitor);

  void acceptChildren(PsiElementVisitor visitor);

  PsiElement copy();

  PsiElement add(PsiElement element);

  PsiElement addBefore(PsiElement element, PsiElement anchor);

  PsiElement addAfter(PsiElement element, PsiElement anchor);

  PsiElement addRange(PsiElement first, PsiElement last);

  PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor);

  PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor);

  void delete();

  void deleteChildRange(PsiElement first, PsiElement last);

  PsiElement replace(PsiElement newElement);

  boolean isValid();

  boolean isWritable();

  PsiReference getReference();

  PsiReference[] getReferences();

  <T> T getCopyableUserData(Key<T> key);

  <T> void putCopyableUserData(Key<T> key, T value);

  PsiElement getContext();

  boolean isPhysical();

  GlobalSearchScope getResolveScope();

  SearchScope getUseScope();

  ASTNode getNode();

  boolean isEquivalentTo(PsiElement another);
}

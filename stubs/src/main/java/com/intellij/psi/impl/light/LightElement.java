// Stand-in for the host platform's LightElement: an element that is not part of a file's tree (made by code), with no
// text of its own unless a subclass gives it.
package com.intellij.psi.impl.light;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

/**
 * A PSI element made by code rather than parsed from a file: it has no parent, children,
 * containing file or text range. The text methods all read a subclass's getText, which is null
 * here. Every structural edit throws UnsupportedOperationException, with the element's toString as
 * its message.
 */
public abstract class LightElement extends UserDataHolderBase implements PsiElement {
  protected final PsiManager myManager;
  private final Language myLanguage;

  protected LightElement(PsiManager manager, Language language) {
    this.myManager = manager;
    this.myLanguage = language;
  }

  @Override public Language getLanguage() { return myLanguage; }
  @Override public PsiManager getManager() { return myManager; }
  @Override public Project getProject() { return myManager.getProject(); }
  @Override public PsiElement getParent() { return null; }
  @Override public PsiElement[] getChildren() { return PsiElement.EMPTY_ARRAY; }
  @Override public PsiElement getFirstChild() { return null; }
  @Override public PsiElement getLastChild() { return null; }
  @Override public PsiElement getNextSibling() { return null; }
  @Override public PsiElement getPrevSibling() { return null; }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public TextRange getTextRange() { return null; }
  @Override public int getStartOffsetInParent() { return -1; }
  @Override public int getTextLength() { String text = getText(); return text == null ? 0 : text.length(); }
  @Override public PsiElement findElementAt(int offset) { return null; }
  @Override public PsiReference findReferenceAt(int offset) { return null; }
  @Override public int getTextOffset() { TextRange range = getTextRange(); return range == null ? -1 : range.getStartOffset(); }
  @Override public String getText() { return null; }
  @Override public char[] textToCharArray() { String text = getText(); return text == null ? new char[0] : text.toCharArray(); }
  @Override public boolean textMatches(CharSequence text) { return text.toString().equals(getText()); }
  @Override public boolean textContains(char c) { String text = getText(); return text != null && text.indexOf(c) >= 0; }
  @Override public PsiElement getNavigationElement() { return this; }
  @Override public PsiElement getOriginalElement() { return this; }
  @Override public void accept(PsiElementVisitor visitor) { visitor.visitElement(this); }
  @Override public void acceptChildren(PsiElementVisitor visitor) { }
  @Override public PsiElement copy() { return null; }
  /**
   * The platform's LightElement throws IncorrectOperationException on this and the other edits;
   * this stub throws UnsupportedOperationException.
   */
  @Override public PsiElement add(PsiElement element) { throw new UnsupportedOperationException(toString()); }
  @Override public PsiElement addBefore(PsiElement element, PsiElement anchor) { throw new UnsupportedOperationException(toString()); }
  @Override public PsiElement addAfter(PsiElement element, PsiElement anchor) { throw new UnsupportedOperationException(toString()); }
  @Override public PsiElement addRange(PsiElement first, PsiElement last) { throw new UnsupportedOperationException(toString()); }
  @Override public PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor) { throw new UnsupportedOperationException(toString()); }
  @Override public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) { throw new UnsupportedOperationException(toString()); }
  @Override public void delete() { throw new UnsupportedOperationException(toString()); }
  @Override public void deleteChildRange(PsiElement first, PsiElement last) { throw new UnsupportedOperationException(toString()); }
  @Override public PsiElement replace(PsiElement newElement) { throw new UnsupportedOperationException(toString()); }
  @Override public boolean isValid() { return true; }
  @Override public boolean isWritable() { return false; }
  @Override public PsiReference getReference() { return null; }
  @Override public PsiReference[] getReferences() { return PsiReference.EMPTY_ARRAY; }
  @Override public <T> T getCopyableUserData(Key<T> key) { return getUserData(key); }
  @Override public <T> void putCopyableUserData(Key<T> key, T value) { putUserData(key, value); }
  @Override public PsiElement getContext() { return getParent(); }
  @Override public boolean isPhysical() { return false; }
  @Override public GlobalSearchScope getResolveScope() { return GlobalSearchScope.allScope(getProject()); }
  @Override public SearchScope getUseScope() { return GlobalSearchScope.allScope(getProject()); }
  @Override public ASTNode getNode() { return null; }
  @Override public boolean isEquivalentTo(PsiElement another) { return this == another; }

  @Override
  public abstract String toString();
}

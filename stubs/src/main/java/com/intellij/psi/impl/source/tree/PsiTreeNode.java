// Part of the stand-in for the host platform's PSI: the common base of the syntax tree's nodes (leaves and composites).
// A node knows its parent; its offsets follow from the lengths of the nodes before it; edits change the tree in place
// and then write the file's new text to its document.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PsiTreeNode implements PsiElement, ASTNode, Cloneable {
  private IElementType elementType;
  PsiTreeNode parent;
  private Map<Key<?>, Object> userData;
  private Map<Key<?>, Object> copyableUserData;

  protected PsiTreeNode(IElementType elementType) {
    this.elementType = elementType;
  }

  // ---- tree structure

  @Override
  public IElementType getElementType() {
    return elementType;
  }

  /** The children, leaves included; a leaf has none. */
  public List<PsiTreeNode> childNodes() {
    return List.of();
  }

  @Override
  public PsiElement getParent() {
    return parent;
  }

  public PsiTreeNode parentNode() {
    return parent;
  }

  @Override
  public PsiElement[] getChildren() {
    return childNodes().toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public PsiElement getFirstChild() {
    List<PsiTreeNode> children = childNodes();
    return children.isEmpty() ? null : children.get(0);
  }

  @Override
  public PsiElement getLastChild() {
    List<PsiTreeNode> children = childNodes();
    return children.isEmpty() ? null : children.get(children.size() - 1);
  }

  @Override
  public PsiElement getNextSibling() {
    if (parent == null) return null;
    List<PsiTreeNode> siblings = parent.childNodes();
    int index = indexIn(siblings);
    return index >= 0 && index + 1 < siblings.size() ? siblings.get(index + 1) : null;
  }

  @Override
  public PsiElement getPrevSibling() {
    if (parent == null) return null;
    List<PsiTreeNode> siblings = parent.childNodes();
    int index = indexIn(siblings);
    return index > 0 ? siblings.get(index - 1) : null;
  }

  private int indexIn(List<PsiTreeNode> siblings) {
    for (int i = 0; i < siblings.size(); i++) {
      if (siblings.get(i) == this) return i;
    }
    return -1;
  }

  @Override
  public PsiFile getContainingFile() {
    PsiTreeNode current = this;
    while (current != null) {
      if (current instanceof PsiFile file) return file;
      current = current.parent;
    }
    return null;
  }

  @Override
  public PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file == null || file == this ? null : file.getManager();
  }

  @Override
  public Project getProject() {
    PsiManager manager = getManager();
    if (manager == null) throw new IllegalStateException("Element is not in a file: " + this);
    return manager.getProject();
  }

  @Override
  public Language getLanguage() {
    Language language = elementType.getLanguage();
    if (language != Language.ANY) return language;
    PsiFile file = getContainingFile();
    return file != null && file != this ? file.getLanguage() : language;
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public boolean isValid() {
    PsiFile file = getContainingFile();
    return file != null && (file == this || file.isValid());
  }

  @Override
  public boolean isWritable() {
    PsiFile file = getContainingFile();
    return file != null && (file == this || file.isWritable());
  }

  @Override
  public boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file != this && file.isPhysical();
  }

  // ---- text and offsets

  @Override
  public abstract String getText();

  @Override
  public CharSequence getChars() {
    return getText();
  }

  @Override
  public abstract int getTextLength();

  /** Forgets remembered lengths of this node and the nodes above it, after a change below. */
  protected void lengthChanged() {
    if (parent != null) parent.lengthChanged();
  }

  @Override
  public int getStartOffsetInParent() {
    if (parent == null) return 0;
    int offset = 0;
    for (PsiTreeNode sibling : parent.childNodes()) {
      if (sibling == this) return offset;
      offset += sibling.getTextLength();
    }
    return offset;
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (PsiTreeNode current = this; current.parent != null; current = current.parent) {
      offset += current.getStartOffsetInParent();
    }
    return offset;
  }

  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public int getTextOffset() {
    return getStartOffset();
  }

  @Override
  public char[] textToCharArray() {
    return getText().toCharArray();
  }

  @Override
  public boolean textMatches(CharSequence text) {
    return getText().contentEquals(text);
  }

  @Override
  public boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  @Override
  public PsiElement findElementAt(int offset) {
    if (offset < 0 || offset >= getTextLength()) return null;
    PsiTreeNode current = this;
    int start = 0;
    outer:
    while (!current.childNodes().isEmpty()) {
      for (PsiTreeNode child : current.childNodes()) {
        int length = child.getTextLength();
        if (offset < start + length) {
          current = child;
          continue outer;
        }
        start += length;
      }
      return current;
    }
    return current;
  }

  /** The reference over the offset; where there are several (of the element and those above it), all of them as one. */
  @Override
  public PsiReference findReferenceAt(int offset) {
    PsiElement element = findElementAt(offset);
    int absolute = getStartOffset() + offset;
    List<PsiReference> found = new ArrayList<>();
    for (PsiElement current = element; current != null; current = current.getParent()) {
      for (PsiReference reference : current.getReferences()) {
        TextRange range = reference.getRangeInElement().shiftRight(current.getTextRange().getStartOffset());
        if (range.containsOffset(absolute)) found.add(reference);
      }
      if (current == this) break;
    }
    if (found.size() < 2) return found.isEmpty() ? null : found.get(0);
    return new com.intellij.psi.impl.source.resolve.reference.impl.PsiMultiReference(found.toArray(PsiReference.EMPTY_ARRAY), found.get(0).getElement());
  }

  // ---- AST view

  @Override
  public ASTNode getTreeParent() {
    return parent;
  }

  @Override
  public ASTNode getFirstChildNode() {
    return (ASTNode)getFirstChild();
  }

  @Override
  public ASTNode getLastChildNode() {
    return (ASTNode)getLastChild();
  }

  @Override
  public ASTNode getTreeNext() {
    return (ASTNode)getNextSibling();
  }

  @Override
  public ASTNode getTreePrev() {
    return (ASTNode)getPrevSibling();
  }

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (PsiTreeNode child : childNodes()) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(ASTNode.EMPTY_ARRAY);
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    for (PsiTreeNode child : childNodes()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public <T extends PsiElement> T getPsi(Class<T> clazz) {
    return clazz.cast(this);
  }

  // ---- visiting

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public void acceptChildren(PsiElementVisitor visitor) {
    for (PsiTreeNode child : List.copyOf(childNodes())) {
      child.accept(visitor);
    }
  }

  // ---- navigation and references

  @Override
  public PsiElement getNavigationElement() {
    return this;
  }

  @Override
  public PsiElement getOriginalElement() {
    return this;
  }

  @Override
  public PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }

  /** The references the plug-in's reference contributors give for this element. */
  @Override
  public PsiReference[] getReferences() {
    // Every node asks the reference contributors here, and getReference takes the first of them;
    // in the host only elements that host contributed references get these, and others give their
    // own references or none.
    return com.intellij.psi.PsiReferenceService.getService().getContributedReferences(this).toArray(PsiReference.EMPTY_ARRAY);
  }

  @Override
  public PsiElement getContext() {
    return getParent();
  }

  /**
   * Resolve and use scopes are always the whole project's scope here, whereas the host asks its
   * resolve-scope manager, which usually gives a narrower scope per file, such as a module with
   * its dependencies.
   */
  @Override
  public GlobalSearchScope getResolveScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public SearchScope getUseScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  // ---- user data

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> T getUserData(Key<T> key) {
    return userData == null ? null : (T)userData.get(key);
  }

  @Override
  public synchronized <T> void putUserData(Key<T> key, T value) {
    if (userData == null) userData = new ConcurrentHashMap<>();
    if (value == null) userData.remove(key);
    else userData.put(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized <T> T getCopyableUserData(Key<T> key) {
    return copyableUserData == null ? null : (T)copyableUserData.get(key);
  }

  @Override
  public synchronized <T> void putCopyableUserData(Key<T> key, T value) {
    if (copyableUserData == null) copyableUserData = new ConcurrentHashMap<>();
    if (value == null) copyableUserData.remove(key);
    else copyableUserData.put(key, value);
  }

  // ---- copying and editing

  /** A deep copy, not attached to any file. */
  @Override
  public PsiElement copy() {
    return copyNode();
  }

  public PsiTreeNode copyNode() {
    try {
      PsiTreeNode copy = (PsiTreeNode)super.clone();
      copy.parent = null;
      copy.userData = null;
      copy.copyableUserData = copyableUserData == null ? null : new ConcurrentHashMap<>(copyableUserData);
      copy.copyChildrenFrom(this);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Fills a fresh copy with copies of the children of {@code original}. */
  protected void copyChildrenFrom(PsiTreeNode original) {
  }

  protected CompositePsiElement compositeParent() {
    if (!(parent instanceof CompositePsiElement composite)) throw new UnsupportedOperationException("No parent to edit: " + this);
    return composite;
  }

  @Override
  public PsiElement add(PsiElement element) {
    throw new UnsupportedOperationException("Cannot add children to " + this);
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    throw new UnsupportedOperationException("Cannot add children to " + this);
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    throw new UnsupportedOperationException("Cannot add children to " + this);
  }

  @Override
  public PsiElement addRange(PsiElement first, PsiElement last) {
    throw new UnsupportedOperationException("Cannot add children to " + this);
  }

  @Override
  public PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor) {
    throw new UnsupportedOperationException("Cannot add children to " + this);
  }

  @Override
  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    throw new UnsupportedOperationException("Cannot add children to " + this);
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) {
    throw new UnsupportedOperationException("Cannot delete children of " + this);
  }

  @Override
  public void delete() {
    compositeParent().removeChild(this);
  }

  @Override
  public PsiElement replace(PsiElement newElement) {
    return compositeParent().replaceChild(this, newElement);
  }

  /** Called after the tree below this node changed: lengths are forgotten and the file's document gets the new text. */
  protected void subtreeChanged() {
    lengthChanged();
    PsiFile file = getContainingFile();
    if (file instanceof PsiFileImpl fileImpl) fileImpl.treeEdited();
  }

  /** Changes the element type (used when a parsed node turns out to be another kind). */
  protected void setElementType(IElementType elementType) {
    this.elementType = elementType;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + elementType + ")";
  }
}

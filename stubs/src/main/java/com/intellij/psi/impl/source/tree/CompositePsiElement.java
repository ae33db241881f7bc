// Stand-in for the host platform's CompositePsiElement: a node of the syntax tree made of child nodes; its text is
// theirs, joined.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositePsiElement extends PsiTreeNode {
  private List<PsiTreeNode> children = new ArrayList<>();
  private int length = -1;

  public CompositePsiElement(IElementType type) {
    super(type);
  }

  @Override
  public List<PsiTreeNode> childNodes() {
    return Collections.unmodifiableList(children);
  }

  /** Adds a child at the end while a tree is being built. */
  public void rawAddChild(PsiTreeNode child) {
    child.parent = this;
    children.add(child);
    length = -1;
  }

  /** Drops all children (before a file is parsed again); the dropped nodes are no longer in any file. */
  protected void rawRemoveAllChildren() {
    for (PsiTreeNode child : children) child.parent = null;
    children = new ArrayList<>();
    length = -1;
  }

  /**
   * After the text was parsed again: takes the freshly parsed children in place of the old ones, but keeps each old
   * node where a node of its class, type and text stands at the same place counted from the start or from the end, and
   * the one old node where a single node of its kind changed, merging the children below them the same way. So nodes
   * outside the changed range stay in the tree, their offsets following the new text, as in the host.
   */
  protected void mergeChildren(List<PsiTreeNode> old, List<PsiTreeNode> fresh) {
    int common = Math.min(old.size(), fresh.size()), head = 0, tail = 0;
    while (head < common && sameNode(old.get(head), fresh.get(head), true)) head++;
    while (tail < common - head && sameNode(old.get(old.size() - 1 - tail), fresh.get(fresh.size() - 1 - tail), true)) tail++;
    boolean oneChanged = old.size() - head - tail == 1 && fresh.size() - head - tail == 1
                         && sameNode(old.get(head), fresh.get(head), false) && old.get(head) instanceof CompositePsiElement;
    children = new ArrayList<>();
    length = -1;
    for (int i = 0; i < fresh.size(); i++) {
      PsiTreeNode node = fresh.get(i);
      if (i < head || i >= fresh.size() - tail || oneChanged) {
        PsiTreeNode kept = old.get(i < head ? i : i - fresh.size() + old.size());
        if (kept instanceof CompositePsiElement composite) composite.mergeChildren(composite.children, ((CompositePsiElement)node).children);
        node = kept;
      }
      rawAddChild(node);
    }
    if (!oneChanged) {
      for (PsiTreeNode gone : old.subList(head, old.size() - tail)) gone.parent = null;
    }
  }

  private static boolean sameNode(PsiTreeNode old, PsiTreeNode fresh, boolean sameText) {
    return old.getClass() == fresh.getClass() && old.getElementType() == fresh.getElementType()
           && (!sameText || old.getText().equals(fresh.getText()));
  }

  @Override
  protected void copyChildrenFrom(PsiTreeNode original) {
    children = new ArrayList<>();
    length = -1;
    for (PsiTreeNode child : original.childNodes()) rawAddChild(child.copyNode());
  }

  @Override
  public String getText() {
    StringBuilder result = new StringBuilder(Math.max(16, length));
    appendText(result);
    return result.toString();
  }

  private void appendText(StringBuilder result) {
    for (PsiTreeNode child : childNodes()) {
      if (child instanceof CompositePsiElement composite) composite.appendText(result);
      else result.append(child.getText());
    }
  }

  @Override
  public int getTextLength() {
    int result = length;
    if (result < 0) {
      result = 0;
      for (PsiTreeNode child : childNodes()) result += child.getTextLength();
      length = result;
    }
    return result;
  }

  @Override
  protected void lengthChanged() {
    length = -1;
    super.lengthChanged();
  }

  /** The first child of the class, or null. */
  public <T> T findChildByClass(Class<T> aClass) {
    for (PsiTreeNode child : childNodes()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  /** The first child of the element type, or null. */
  public com.intellij.psi.PsiElement findPsiChildByType(IElementType type) {
    for (PsiTreeNode child : childNodes()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  // ---- edits: the given elements are copied in, as the host does

  private static PsiTreeNode node(PsiElement element) {
    if (!(element instanceof PsiTreeNode node)) throw new IllegalArgumentException("Not an element of a syntax tree: " + element);
    return node;
  }

  private int indexOf(PsiElement child) {
    for (int i = 0; i < children.size(); i++) {
      if (children.get(i) == child) return i;
    }
    throw new IllegalArgumentException(child + " is not a child of " + this);
  }

  /** Inserts a copy of the element at the index and returns the copy. */
  protected PsiTreeNode insertCopy(int index, PsiElement element) {
    PsiTreeNode copy = node(element).copyNode();
    copy.parent = this;
    children.add(index, copy);
    subtreeChanged();
    return copy;
  }

  @Override
  public PsiElement add(PsiElement element) {
    return insertCopy(children.size(), element);
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    return insertCopy(anchor == null ? children.size() : indexOf(anchor), element);
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    return insertCopy(anchor == null ? 0 : indexOf(anchor) + 1, element);
  }

  /** Copies of the elements from {@code first} to {@code last} (siblings), inserted at the index; returns the first copy. */
  private PsiElement insertRange(int index, PsiElement first, PsiElement last) {
    PsiElement result = null;
    for (PsiElement current = first; current != null; current = current.getNextSibling()) {
      PsiElement copy = insertCopy(index++, current);
      if (result == null) result = copy;
      if (current == last) break;
    }
    return result;
  }

  @Override
  public PsiElement addRange(PsiElement first, PsiElement last) {
    return insertRange(children.size(), first, last);
  }

  @Override
  public PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor) {
    return insertRange(indexOf(anchor), first, last);
  }

  @Override
  public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) {
    return insertRange(anchor == null ? 0 : indexOf(anchor) + 1, first, last);
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) {
    int from = indexOf(first);
    int to = indexOf(last);
    for (int i = to; i >= from; i--) {
      children.remove(i).parent = null;
    }
    subtreeChanged();
  }

  void removeChild(PsiTreeNode child) {
    children.remove(indexOf(child));
    child.parent = null;
    subtreeChanged();
  }

  PsiElement replaceChild(PsiTreeNode child, PsiElement replacement) {
    int index = indexOf(child);
    PsiTreeNode copy = node(replacement).copyNode();
    children.set(index, copy);
    copy.parent = this;
    child.parent = null;
    subtreeChanged();
    return copy;
  }

  /** Puts a new node (not copied) in place of a child; used by element-specific edits. */
  protected void replaceChildRaw(PsiTreeNode child, PsiTreeNode replacement) {
    int index = indexOf(child);
    children.set(index, replacement);
    replacement.parent = this;
    child.parent = null;
    subtreeChanged();
  }

  /** Inserts a new node (not copied) at the index; used by element-specific edits. */
  protected void insertRaw(int index, PsiTreeNode node) {
    node.parent = this;
    children.add(index, node);
    subtreeChanged();
  }
}

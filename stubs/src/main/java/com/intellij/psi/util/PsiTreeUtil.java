// Stand-in for the host platform's PsiTreeUtil: searches up, down and along a PSI tree by element class.
package com.intellij.psi.util;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  private static boolean instanceOf(Object element, Class<?>... classes) {
    for (Class<?> cls : classes) {
      if (cls.isInstance(element)) return true;
    }
    return false;
  }

  // ---- up

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  /** The nearest element above (or, when not strict, this one) of the class; the search stops at files. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    // When strict is set and the element is itself a file, this stub climbs to the file's parent
    // directory, and that directory may match the class. The platform returns null for a file in
    // that case.
    PsiElement current = strict ? element.getParent() : element;
    while (current != null && !aClass.isInstance(current)) {
      if (current instanceof PsiFile) return null;
      current = current.getParent();
    }
    return (T)current;
  }

  /** As above, stopping (with null) at an element of one of the {@code stopAt} classes. */
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict,
                                                         Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    // As above, with strict set a file here climbs to its directory, where the platform returns
    // null.
    PsiElement current = strict ? element.getParent() : element;
    while (current != null && !aClass.isInstance(current)) {
      if (current instanceof PsiFile || instanceOf(current, stopAt)) return null;
      current = current.getParent();
    }
    return (T)current;
  }

  /** The nearest element above of any of the classes. */
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement current = element.getParent(); current != null; current = current.getParent()) {
      if (instanceOf(current, classes)) return (T)current;
      if (current instanceof PsiFile) return null;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
    T result = null;
    for (PsiElement current = element == null ? null : element.getParent(); current != null && !(current instanceof PsiFile);
         current = current.getParent()) {
      if (aClass.isInstance(current)) result = (T)current;
    }
    return result;
  }

  /** Like getParentOfType, following the elements' contexts. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    PsiElement current = strict ? element.getContext() : element;
    while (current != null && !aClass.isInstance(current)) {
      if (current instanceof PsiFile) return null;
      current = current.getContext();
    }
    return (T)current;
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<? extends T>... classes) {
    for (PsiElement current = element == null ? null : element.getContext(); current != null; current = current.getContext()) {
      if (instanceOf(current, classes)) return (T)current;
      if (current instanceof PsiFile) return null;
    }
    return null;
  }

  /** How many parents lie between the element and {@code topLevel} (or the tree's top). */
  public static int getDepth(PsiElement element, PsiElement topLevel) {
    int depth = 0;
    for (PsiElement current = element; current != topLevel && current != null; current = current.getParent()) depth++;
    return depth;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    for (PsiElement current = strict ? element.getParent() : element; current != null; current = current.getParent()) {
      if (current == ancestor) return true;
      if (current instanceof PsiFile) break;
    }
    return false;
  }

  // ---- down

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return (T)child;
    }
    return null;
  }

  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  public static <T extends PsiElement> List<T> getStubChildrenOfTypeAsList(PsiElement element, Class<T> aClass) {
    // This stub always walks the PSI children. The platform reads the stub tree when the element
    // has one, which gives the same elements without building the syntax tree.
    return getChildrenOfTypeAsList(element, aClass);
  }

  /** The direct children of the class, or null when there are none. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
    List<T> children = getChildrenOfTypeAsList(element, aClass);
    return children.isEmpty() ? null : children.toArray((T[])Array.newInstance(aClass, children.size()));
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> List<T> getChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (instanceOf(child, classes)) result.add((T)child);
    }
    return result;
  }

  /** The first element below (depth-first, not the element itself) of the class. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    return findChildOfAnyType(element, true, aClass);
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass, boolean strict) {
    return findChildOfAnyType(element, strict, aClass);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (element == null) return null;
    if (!strict && instanceOf(element, classes)) return (T)element;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      T found = findChildOfAnyType(child, false, classes);
      if (found != null) return found;
    }
    return null;
  }

  /** All elements below (depth-first; the element itself too when not strict) of any of the classes. */
  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> Collection<T> findChildrenOfAnyType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    if (!strict && instanceOf(element, classes)) result.add((T)element);
    collect(element, classes, result);
    return result;
  }

  /** All elements below (depth-first, not the element itself) of the class. */
  public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<? extends T> aClass) {
    return findChildrenOfAnyType(element, aClass);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> Collection<T> findChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    collect(element, classes, result);
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T> void collect(PsiElement element, Class<?>[] classes, List<T> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (instanceOf(child, classes)) result.add((T)child);
      collect(child, classes, result);
    }
  }

  // ---- along

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getNextSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement next = sibling.getNextSibling(); next != null; next = next.getNextSibling()) {
      if (aClass.isInstance(next)) return (T)next;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement previous = sibling.getPrevSibling(); previous != null; previous = previous.getPrevSibling()) {
      if (aClass.isInstance(previous)) return (T)previous;
    }
    return null;
  }

  public static PsiElement skipWhitespacesForward(PsiElement element) {
    PsiElement current = element == null ? null : element.getNextSibling();
    while (current instanceof PsiWhiteSpace) current = current.getNextSibling();
    return current;
  }

  public static PsiElement skipWhitespacesBackward(PsiElement element) {
    PsiElement current = element == null ? null : element.getPrevSibling();
    while (current instanceof PsiWhiteSpace) current = current.getPrevSibling();
    return current;
  }

  public static PsiElement skipWhitespacesAndCommentsForward(PsiElement element) {
    PsiElement current = element == null ? null : element.getNextSibling();
    while (current instanceof PsiWhiteSpace || current instanceof PsiComment) current = current.getNextSibling();
    return current;
  }

  public static PsiElement skipWhitespacesAndCommentsBackward(PsiElement element) {
    PsiElement current = element == null ? null : element.getPrevSibling();
    while (current instanceof PsiWhiteSpace || current instanceof PsiComment) current = current.getPrevSibling();
    return current;
  }

  // ---- leaves

  public static PsiElement firstChild(PsiElement element) {
    PsiElement current = element;
    while (current.getFirstChild() != null) current = current.getFirstChild();
    return current;
  }

  public static PsiElement lastChild(PsiElement element) {
    PsiElement current = element;
    while (current.getLastChild() != null) current = current.getLastChild();
    return current;
  }

  /** The leaf before the element's start, in the whole file. */
  public static PsiElement prevLeaf(PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      PsiElement previous = current.getPrevSibling();
      if (previous != null) return lastChild(previous);
    }
    return null;
  }

  public static PsiElement nextLeaf(PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      PsiElement next = current.getNextSibling();
      if (next != null) return firstChild(next);
    }
    return null;
  }

  /** The previous leaf that is not white space, a comment, an error mark or empty. */
  public static PsiElement prevVisibleLeaf(PsiElement element) {
    // Here comments and error marks are skipped as well. The platform's prevVisibleLeaf and
    // nextVisibleLeaf skip only leaves whose text is empty or blank, so they can return a comment.
    PsiElement leaf = prevLeaf(element);
    while (leaf != null && isInvisible(leaf)) leaf = prevLeaf(leaf);
    return leaf;
  }

  public static PsiElement nextVisibleLeaf(PsiElement element) {
    PsiElement leaf = nextLeaf(element);
    while (leaf != null && isInvisible(leaf)) leaf = nextLeaf(leaf);
    return leaf;
  }

  private static boolean isInvisible(PsiElement leaf) {
    return leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment || leaf instanceof PsiErrorElement || leaf.getTextLength() == 0;
  }

  public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
    for (PsiElement current = element1; current != null; current = current.getParent()) {
      if (isAncestor(current, element2, false)) return current;
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findElementOfClassAtOffset(PsiFile file, int offset, Class<T> aClass, boolean strictStart) {
    // Only the given file's own tree is searched here. The platform looks in every language tree
    // of the file's view provider.
    PsiElement element = file.findElementAt(offset);
    T result = getParentOfType(element, aClass, false);
    if (result != null && strictStart && result.getTextRange().getStartOffset() != offset) return null;
    return result;
  }
}

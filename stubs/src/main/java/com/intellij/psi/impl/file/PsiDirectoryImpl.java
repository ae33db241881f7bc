// Stand-in for the host platform's PsiDirectoryImpl: the PSI of a folder, over its VirtualFile.
package com.intellij.psi.impl.file;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a folder's VirtualFile as a PSI directory. Its children come from listing the VirtualFile
 * on every call and asking the PsiManager for each child's directory or file; files the manager
 * cannot find are skipped, and subfolders come before files in getChildren. Creating, copying,
 * adding and deleting go straight to the VirtualFile, and any IOException comes back as an
 * IllegalStateException. Its text methods give null, -1 or empty values.
 */
public class PsiDirectoryImpl extends UserDataHolderBase implements PsiDirectory {
  private final PsiManager manager;
  private final VirtualFile file;

  public PsiDirectoryImpl(PsiManager manager, VirtualFile file) {
    this.manager = manager;
    this.file = file;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return file;
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public boolean isDirectory() {
    return true;
  }

  @Override
  public PsiDirectory getParentDirectory() {
    VirtualFile parent = file.getParent();
    return parent == null ? null : manager.findDirectory(parent);
  }

  @Override
  public PsiDirectory getParent() {
    return getParentDirectory();
  }

  @Override
  public PsiDirectory[] getSubdirectories() {
    List<PsiDirectory> result = new ArrayList<>();
    for (VirtualFile child : file.getChildren()) {
      if (child.isDirectory()) result.add(manager.findDirectory(child));
    }
    return result.toArray(PsiDirectory.EMPTY_ARRAY);
  }

  @Override
  public PsiFile[] getFiles() {
    List<PsiFile> result = new ArrayList<>();
    for (VirtualFile child : file.getChildren()) {
      if (!child.isDirectory()) {
        PsiFile psi = manager.findFile(child);
        if (psi != null) result.add(psi);
      }
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override
  public PsiElement[] getChildren() {
    List<PsiElement> result = new ArrayList<>(List.of(getSubdirectories()));
    result.addAll(List.of(getFiles()));
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }

  @Override
  public PsiDirectory findSubdirectory(String name) {
    VirtualFile child = file.findChild(name);
    return child != null && child.isDirectory() ? manager.findDirectory(child) : null;
  }

  @Override
  public PsiFile findFile(String name) {
    VirtualFile child = file.findChild(name);
    return child != null && !child.isDirectory() ? manager.findFile(child) : null;
  }

  @Override
  public PsiDirectory createSubdirectory(String name) {
    try {
      return manager.findDirectory(file.createChildDirectory(this, name));
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public PsiFile createFile(String name) {
    try {
      return manager.findFile(file.createChildData(this, name));
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public PsiFile copyFileFrom(String newName, PsiFile originalFile) {
    try {
      VirtualFile created = file.createChildData(this, newName);
      created.setBinaryContent(originalFile.getText().getBytes(created.getCharset()));
      return manager.findFile(created);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Runs the action; files added meanwhile need no separate bookkeeping here. */
  public void executeWithUpdatingAddedFilesDisabled(Runnable action) {
    action.run();
  }

  @Override
  public PsiElement add(PsiElement element) {
    if (!(element instanceof PsiFile psiFile)) throw new UnsupportedOperationException("Only files can be added to a folder");
    try {
      VirtualFile created = file.createChildData(this, psiFile.getName());
      created.setBinaryContent(psiFile.getText().getBytes(created.getCharset()));
      return manager.findFile(created);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void delete() {
    try {
      file.delete(this);
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override public Project getProject() { return manager.getProject(); }
  @Override public Language getLanguage() { return Language.ANY; }
  @Override public PsiManager getManager() { return manager; }
  @Override public PsiElement getFirstChild() { PsiElement[] c = getChildren(); return c.length == 0 ? null : c[0]; }
  @Override public PsiElement getLastChild() { PsiElement[] c = getChildren(); return c.length == 0 ? null : c[c.length - 1]; }
  @Override public PsiElement getNextSibling() { return null; }
  @Override public PsiElement getPrevSibling() { return null; }
  @Override public PsiFile getContainingFile() { return null; }
  @Override public TextRange getTextRange() { return null; }
  @Override public int getStartOffsetInParent() { return -1; }
  @Override public int getTextLength() { return -1; }
  @Override public PsiElement findElementAt(int offset) { return null; }
  @Override public PsiReference findReferenceAt(int offset) { return null; }
  @Override public int getTextOffset() { return -1; }
  @Override public String getText() { return null; }
  @Override public char[] textToCharArray() { return new char[0]; }
  @Override public boolean textMatches(CharSequence text) { return false; }
  @Override public boolean textContains(char c) { return false; }
  @Override public PsiElement getNavigationElement() { return this; }
  @Override public PsiElement getOriginalElement() { return this; }
  @Override public void accept(PsiElementVisitor visitor) { visitor.visitDirectory(this); }
  @Override public void acceptChildren(PsiElementVisitor visitor) { for (PsiElement child : getChildren()) child.accept(visitor); }
  @Override public PsiElement copy() { throw new UnsupportedOperationException("Cannot copy a folder"); }
  @Override public PsiElement addBefore(PsiElement element, PsiElement anchor) { return add(element); }
  @Override public PsiElement addAfter(PsiElement element, PsiElement anchor) { return add(element); }
  @Override public PsiElement addRange(PsiElement first, PsiElement last) { throw new UnsupportedOperationException(); }
  @Override public PsiElement addRangeBefore(PsiElement first, PsiElement last, PsiElement anchor) { throw new UnsupportedOperationException(); }
  @Override public PsiElement addRangeAfter(PsiElement first, PsiElement last, PsiElement anchor) { throw new UnsupportedOperationException(); }
  @Override public void deleteChildRange(PsiElement first, PsiElement last) { throw new UnsupportedOperationException(); }
  @Override public PsiElement replace(PsiElement newElement) { throw new UnsupportedOperationException(); }
  @Override public boolean isValid() { return file.isValid(); }
  @Override public boolean isWritable() { return file.isWritable(); }
  @Override public PsiReference getReference() { return null; }
  @Override public PsiReference[] getReferences() { return PsiReference.EMPTY_ARRAY; }
  @Override public <T> T getCopyableUserData(Key<T> key) { return getUserData(key); }
  @Override public <T> void putCopyableUserData(Key<T> key, T value) { putUserData(key, value); }
  @Override public PsiElement getContext() { return getParent(); }
  @Override public boolean isPhysical() { return true; }
  @Override public GlobalSearchScope getResolveScope() { return GlobalSearchScope.allScope(getProject()); }
  @Override public SearchScope getUseScope() { return GlobalSearchScope.allScope(getProject()); }
  @Override public ASTNode getNode() { return null; }
  @Override public boolean isEquivalentTo(PsiElement another) { return this == another; }

  @Override
  public String toString() {
    return "PsiDirectory:" + file.getPath();
  }
}

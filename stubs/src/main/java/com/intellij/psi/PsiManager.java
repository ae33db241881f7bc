// Stand-in for the host platform's PsiManager: finds the PSI of the project's files and folders, one PSI file per file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.util.PsiModificationTracker;

public abstract class PsiManager {
  private static final Key<PsiManager> KEY = Key.create("PsiManager");

  public static PsiManager getInstance(Project project) {
    synchronized (project) {
      PsiManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new PsiManagerImpl(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public abstract Project getProject();

  /** The PSI of a file, parsed from its current text (its document's text when it has a document); null for folders. */
  public abstract PsiFile findFile(VirtualFile file);

  public abstract PsiDirectory findDirectory(VirtualFile file);

  public abstract FileViewProvider findViewProvider(VirtualFile file);

  public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
    return element1 == element2 || element1 != null && element1.isEquivalentTo(element2);
  }

  public abstract PsiModificationTracker getModificationTracker();

  public abstract void dropPsiCaches();

  public abstract void addPsiTreeChangeListener(PsiTreeChangeListener listener, com.intellij.openapi.Disposable parentDisposable);

  public abstract void removePsiTreeChangeListener(PsiTreeChangeListener listener);
}

// Stand-in for the host platform's PsiDocumentManager: links PSI files to their documents; committing a document
// brings the file's PSI up to date with the document's text.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;

public class PsiDocumentManager {
  private final Project project;

  private PsiDocumentManager(Project project) {
    this.project = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    // A new manager on every call, unlike the platform, which keeps one per project.
    return new PsiDocumentManager(project);
  }

  public Document getDocument(PsiFile file) {
    if (file == null) return null;
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    return FileDocumentManager.getInstance().getDocument(virtualFile);
  }

  public Document getCachedDocument(PsiFile file) {
    return file == null ? null : FileDocumentManager.getInstance().getCachedDocument(file.getViewProvider().getVirtualFile());
  }

  public PsiFile getPsiFile(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : PsiManager.getInstance(project).findFile(file);
  }

  public PsiFile getCachedPsiFile(Document document) {
    return getPsiFile(document);
  }

  public void commitDocument(Document document) {
    PsiFile file = getPsiFile(document);
    if (file instanceof PsiFileImpl impl) impl.reparseIfChanged();
  }

  public void commitAllDocuments() {
    if (PsiManager.getInstance(project) instanceof com.intellij.psi.impl.PsiManagerImpl impl) impl.reparseChangedFiles();
  }

  public boolean isCommitted(Document document) {
    // Always true here, with none uncommitted below; the platform reports a changed document
    // uncommitted until it is committed.
    return true;
  }

  public boolean isUncommited(Document document) {
    return false;
  }

  public boolean hasUncommitedDocuments() {
    return false;
  }

  public Document[] getUncommittedDocuments() {
    return new Document[0];
  }

  public void doPostponedOperationsAndUnblockDocument(Document document) {
  }

  public void performForCommittedDocument(Document document, Runnable action) {
    action.run();
  }

  public void performWhenAllCommitted(Runnable action) {
    action.run();
  }
}

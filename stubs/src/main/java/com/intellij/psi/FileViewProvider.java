// Stand-in for the host platform's FileViewProvider: ties a file (on disk or in memory) to its PSI and its language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Set;

public interface FileViewProvider {
  PsiManager getManager();

  VirtualFile getVirtualFile();

  Document getDocument();

  CharSequence getContents();

  Language getBaseLanguage();

  Set<Language> getLanguages();

  default boolean hasLanguage(Language language) {
    return getLanguages().contains(language);
  }

  PsiFile getPsi(Language target);

  List<PsiFile> getAllFiles();

  /** Whether the file is one of the project's (found through PsiManager) rather than made from text. */
  boolean isPhysical();

  FileType getFileType();

  long getModificationStamp();

  PsiElement findElementAt(int offset);

  /** The reference over the offset in the view's PSI files (one per language): the narrowest one. */
  default PsiReference findReferenceAt(int offset) {
    PsiReference result = null;
    for (PsiFile file : getAllFiles()) {
      PsiReference reference = file.findReferenceAt(offset);
      if (reference != null && (result == null || reference.getAbsoluteRange().getLength() < result.getAbsoluteRange().getLength())) {
        result = reference;
      }
    }
    return result;
  }
}

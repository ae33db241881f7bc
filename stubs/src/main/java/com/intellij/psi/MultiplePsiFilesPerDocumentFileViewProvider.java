// Stand-in for the host platform's MultiplePsiFilesPerDocumentFileViewProvider: the view of a file whose text has PSI
// in several languages, one PSI file each, created by the subclass.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MultiplePsiFilesPerDocumentFileViewProvider extends SingleRootFileViewProvider {
  private final Map<Language, PsiFile> files = new ConcurrentHashMap<>();

  protected MultiplePsiFilesPerDocumentFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean eventSystemEnabled) {
    super(manager, virtualFile, eventSystemEnabled);
  }

  @Override
  public abstract Language getBaseLanguage();

  @Override
  public abstract Set<Language> getLanguages();

  /** The PSI file of one of the languages; null when the language has none. */
  protected abstract PsiFile createFile(Language lang);

  /** A view of the same kind over a copy of the file. */
  protected abstract MultiplePsiFilesPerDocumentFileViewProvider cloneInner(VirtualFile fileCopy);

  /** A view of the same kind over a copy of the file (completion's copy with its dummy identifier). */
  public FileViewProvider createCopy(VirtualFile copy) {
    return cloneInner(copy);
  }

  @Override
  public PsiFile getPsi(Language target) {
    if (!getLanguages().contains(target)) return null;
    PsiFile file = files.get(target);
    if (file == null) {
      synchronized (this) {
        file = files.get(target);
        if (file == null) {
          file = createFile(target);
          if (file == null) return null;
          files.put(target, file);
        }
      }
    }
    // A layer over the base one follows the file's text, as the base tree does when the file is looked up.
    else if (target != getBaseLanguage() && file instanceof com.intellij.psi.impl.source.PsiFileImpl impl) {
      impl.reparseIfChanged();
    }
    return file;
  }

  @Override
  public List<PsiFile> getAllFiles() {
    List<PsiFile> result = new ArrayList<>();
    PsiFile base = getPsi(getBaseLanguage());
    if (base != null) result.add(base);
    for (Language language : getLanguages()) {
      if (language == getBaseLanguage()) continue;
      PsiFile file = getPsi(language);
      if (file != null) result.add(file);
    }
    return result;
  }
}

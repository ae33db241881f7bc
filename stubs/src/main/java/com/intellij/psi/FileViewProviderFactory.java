// Stand-in for the host platform's FileViewProviderFactory: makes the view of files of a language or file type
// (registered as <lang.fileViewProviderFactory> or <fileType.fileViewProviderFactory>).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProviderFactory {
  FileViewProvider createFileViewProvider(VirtualFile file, Language language, PsiManager manager, boolean eventSystemEnabled);
}

// Stand-in for the host platform's NavigationRequest: where navigating to a target leads (a file and an offset).
package com.intellij.platform.backend.navigation;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public interface NavigationRequest {
  VirtualFile getFile();

  int getOffset();

  /** Navigation to the start of the range in the file; null when the file has no virtual file. */
  static NavigationRequest sourceNavigationRequest(PsiFile file, TextRange range) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return null;
    int offset = range.getStartOffset();
    return new NavigationRequest() {
      @Override
      public VirtualFile getFile() {
        return virtualFile;
      }

      @Override
      public int getOffset() {
        return offset;
      }

      @Override
      public String toString() {
        return virtualFile.getPath() + ":" + offset;
      }
    };
  }
}

// Stand-in for the host platform's DiffMixin: describes the revision a file is at.
package com.intellij.openapi.vcs.diff;

import com.intellij.openapi.vcs.history.VcsRevisionDescription;
import com.intellij.openapi.vfs.VirtualFile;

public interface DiffMixin {
  /** The last revision that changed the file; null when the file has none. */
  VcsRevisionDescription getCurrentRevisionDescription(VirtualFile file);
}

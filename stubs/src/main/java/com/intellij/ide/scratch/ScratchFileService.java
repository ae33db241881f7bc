// Stand-in for the host platform's ScratchFileService: tells which scratch root a file belongs to.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public final class ScratchFileService {
  /** The scratch root of the file, or null when it is not a scratch file. */
  public static RootType findRootType(VirtualFile file) {
    if (file == null || !file.isInLocalFileSystem()) return null;
    Path folder = ScratchRootType.getInstance().getFolder().toAbsolutePath().normalize();
    return Path.of(file.getPath()).toAbsolutePath().normalize().startsWith(folder) ? ScratchRootType.getInstance() : null;
  }
}

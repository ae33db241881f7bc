// Stand-in for the host platform's VfsUtil: finding and collecting VirtualFiles.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class VfsUtil extends VfsUtilCore {
  private VfsUtil() {
  }

  public static VirtualFile findFile(Path file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(file);
  }

  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  /** Follows the names down from {@code fromFile}; null when one of them is missing. */
  public static VirtualFile findRelativeFile(VirtualFile fromFile, String... relativePath) {
    VirtualFile current = fromFile;
    for (String name : relativePath) {
      if (current == null) return null;
      current = name.equals(".") ? current : name.equals("..") ? current.getParent() : current.findChild(name);
    }
    return current;
  }

  /** The folder and every file and folder below it. */
  public static List<VirtualFile> collectChildrenRecursively(VirtualFile root) {
    List<VirtualFile> result = new ArrayList<>();
    visitChildrenRecursively(root, new VirtualFileVisitor<Void>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
      @Override
      public boolean visitFile(VirtualFile file) {
        result.add(file);
        return true;
      }
    });
    return result;
  }

  /** Files are read from the disk on each request, so there is nothing cached to mark. */
  public static void markDirty(boolean recursive, boolean reloadChildren, VirtualFile... files) {
  }
}

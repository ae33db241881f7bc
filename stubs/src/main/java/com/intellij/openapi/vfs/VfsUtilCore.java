// Stand-in for the host platform's VfsUtilCore: path arithmetic and walks over VirtualFiles.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class VfsUtilCore {
  protected VfsUtilCore() {
  }

  /** Whether {@code ancestor} is {@code file} itself (when not strict) or a folder above it. */
  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    if (ancestor == null || file == null) return false;
    VirtualFile current = strict ? file.getParent() : file;
    while (current != null) {
      if (current.equals(ancestor)) return true;
      current = current.getParent();
    }
    return false;
  }

  public static boolean isUnder(VirtualFile file, Set<? extends VirtualFile> roots) {
    if (roots == null || roots.isEmpty()) return false;
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      if (roots.contains(current)) return true;
    }
    return false;
  }

  public static boolean isUnderFiles(VirtualFile file, Collection<? extends VirtualFile> roots) {
    for (VirtualFile root : roots) {
      if (isAncestor(root, file, false)) return true;
    }
    return false;
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    return com.intellij.openapi.util.io.FileUtil.isAncestor(ancestor, file, strict);
  }

  /** The path of {@code file} below {@code ancestor} with '/' separators, or null when it is not below it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) return null;
    List<String> names = new ArrayList<>();
    for (VirtualFile current = file; !current.equals(ancestor); current = current.getParent()) {
      names.add(0, current.getName());
    }
    return String.join(String.valueOf(separator), names);
  }

  /** The path that leads from {@code src} (a file: from its folder) to {@code dst}, with ".." where it climbs. */
  public static String findRelativePath(VirtualFile src, VirtualFile dst, char separator) {
    VirtualFile from = src.isDirectory() ? src : src.getParent();
    if (from == null) return null;
    List<VirtualFile> fromChain = chain(from);
    List<VirtualFile> toChain = chain(dst);
    int common = 0;
    while (common < fromChain.size() && common < toChain.size() && fromChain.get(common).equals(toChain.get(common))) common++;
    if (common == 0) return null;
    StringBuilder result = new StringBuilder();
    for (int i = common; i < fromChain.size(); i++) {
      result.append("..").append(separator);
    }
    for (int i = common; i < toChain.size(); i++) {
      result.append(toChain.get(i).getName());
      if (i < toChain.size() - 1) result.append(separator);
    }
    return result.toString();
  }

  private static List<VirtualFile> chain(VirtualFile file) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile current = file; current != null; current = current.getParent()) result.add(0, current);
    return result;
  }

  /** Resolves a relative path (or an absolute one) against the folder {@code base} (a file: against its folder). */
  public static VirtualFile findRelativeFile(String uri, VirtualFile base) {
    if (uri == null) return null;
    String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
    if (base == null || new File(path).isAbsolute()) return LocalFileSystem.getInstance().findFileByPath(path);
    VirtualFile folder = base.isDirectory() ? base : base.getParent();
    return folder == null ? null : folder.findFileByRelativePath(path);
  }

  public static String loadText(VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), file.getCharset());
  }

  /** At most the first {@code length} characters of the file's text. */
  public static String loadText(VirtualFile file, int length) throws IOException {
    String text = loadText(file);
    return text.length() <= length ? text : text.substring(0, length);
  }

  public static File virtualToIoFile(VirtualFile file) {
    return new File(file.getPath());
  }

  public static VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile toDir) throws IOException {
    return copyFile(requestor, file, toDir, file.getName());
  }

  public static VirtualFile copyFile(Object requestor, VirtualFile file, VirtualFile toDir, String newName) throws IOException {
    VirtualFile copy = toDir.createChildData(requestor, newName);
    copy.setBinaryContent(file.contentsToByteArray());
    return copy;
  }

  /** Walks the tree below {@code file} depth-first, the file itself first, children in name order. */
  public static VirtualFileVisitor.Result visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
    VirtualFileVisitor.Result result = visitor.visitFileEx(file);
    if (result.skipToParent != null) return result;
    if (!result.skipChildren && file.isDirectory() && (visitor.followSymlinks || !isSymlink(file))) {
      for (VirtualFile child : file.getChildren()) {
        VirtualFileVisitor.Result childResult = visitChildrenRecursively(child, visitor);
        if (childResult.skipToParent != null) {
          if (childResult.skipToParent.equals(file)) break;
          return childResult;
        }
      }
      visitor.afterChildrenVisited(file);
    }
    return VirtualFileVisitor.CONTINUE;
  }

  private static boolean isSymlink(VirtualFile file) {
    return file.isInLocalFileSystem() && Files.isSymbolicLink(file.toNioPath());
  }
}

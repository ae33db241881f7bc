// Stand-in for the host platform's FilenameIndex: finds the project's files by name or extension, by walking the
// project folder (hidden folders left out).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public final class FilenameIndex {
  private FilenameIndex() {
  }

  /**
   * Unlike the platform's index, which looks up names in the indexed files of the whole scope
   * (libraries included), this stub only walks the folder at the project's base path, skips
   * folders whose names start with a dot, and finds nothing when that folder is missing.
   */
  private static List<VirtualFile> find(Project project, GlobalSearchScope scope, boolean directories, Predicate<VirtualFile> condition) {
    List<VirtualFile> result = new ArrayList<>();
    String basePath = project.getBasePath();
    VirtualFile root = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    if (root == null) return result;
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
      @Override
      public boolean visitFile(VirtualFile file) {
        if (file.isDirectory() && !file.equals(root) && file.getName().startsWith(".")) return false;
        if (file.isDirectory() == directories && condition.test(file) && (scope == null || scope.contains(file))) result.add(file);
        return true;
      }
    });
    return result;
  }

  public static Collection<VirtualFile> getAllFilesByExt(Project project, String extension, GlobalSearchScope searchScope) {
    String wanted = extension.toLowerCase(Locale.ROOT);
    return find(project, searchScope, false, file -> wanted.equals(file.getExtension() == null ? null : file.getExtension().toLowerCase(Locale.ROOT)));
  }

  public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
    return find(scope.getProject(), scope, false, file -> file.getName().equals(name));
  }

  public static PsiFileSystemItem[] getFilesByName(Project project, String name, GlobalSearchScope scope, boolean directories) {
    PsiManager manager = PsiManager.getInstance(project);
    return find(project, scope, directories, file -> file.getName().equals(name)).stream()
      .map(file -> directories ? (PsiFileSystemItem)manager.findDirectory(file) : manager.findFile(file))
      .filter(java.util.Objects::nonNull)
      .toArray(PsiFileSystemItem[]::new);
  }
}

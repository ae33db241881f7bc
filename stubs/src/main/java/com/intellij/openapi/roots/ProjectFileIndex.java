// Stand-in for the host platform's ProjectFileIndex: which module and content folder a file lies in.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectFileIndex {
  private final Project project;

  ProjectFileIndex(Project project) {
    this.project = project;
  }

  public static ProjectFileIndex getInstance(Project project) {
    return new ProjectFileIndex(project);
  }

  private static boolean isAncestor(VirtualFile root, VirtualFile file) {
    String rootPath = root.getPath();
    String path = file.getPath();
    return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
  }

  /** The innermost content folder holding the file, or null. */
  public VirtualFile getContentRootForFile(VirtualFile file) {
    VirtualFile best = null;
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      if (isAncestor(root, file) && (best == null || root.getPath().length() > best.getPath().length())) best = root;
    }
    return best;
  }

  public Module getModuleForFile(VirtualFile file) {
    Module best = null;
    int bestLength = -1;
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (isAncestor(root, file) && root.getPath().length() > bestLength) {
          best = module;
          bestLength = root.getPath().length();
        }
      }
    }
    return best;
  }

  public boolean isInContent(VirtualFile file) {
    return getContentRootForFile(file) != null;
  }

  public boolean isInProject(VirtualFile file) {
    // Content only: unlike the platform, library classes and sources never count as in the
    // project.
    return isInContent(file);
  }

  public boolean isExcluded(VirtualFile file) {
    // Always false here; the platform reports files under excluded folders.
    return false;
  }
}

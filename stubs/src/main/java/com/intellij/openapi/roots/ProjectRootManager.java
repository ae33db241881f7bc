// Stand-in for the host platform's ProjectRootManager: the content folders of all modules of a project.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public final class ProjectRootManager {
  private final Project project;

  private ProjectRootManager(Project project) {
    this.project = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return new ProjectRootManager(project);
  }

  public VirtualFile[] getContentRoots() {
    List<VirtualFile> result = new ArrayList<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      result.addAll(List.of(ModuleRootManager.getInstance(module).getContentRoots()));
    }
    return result.toArray(VirtualFile[]::new);
  }

  public VirtualFile[] getContentSourceRoots() {
    // Gives all content folders, not only the source folders inside them as the platform does.
    return getContentRoots();
  }

  public ProjectFileIndex getFileIndex() {
    return new ProjectFileIndex(project);
  }
}

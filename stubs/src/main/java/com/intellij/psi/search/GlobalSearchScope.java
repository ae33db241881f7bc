// Stand-in for the host platform's GlobalSearchScope: a set of files a search covers; the project scope holds the files
// under the project folder, the whole scope every file.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class GlobalSearchScope extends SearchScope {
  private final Project project;

  protected GlobalSearchScope(Project project) {
    this.project = project;
  }

  protected GlobalSearchScope() {
    this(null);
  }

  public Project getProject() {
    return project;
  }

  public abstract boolean contains(VirtualFile file);

  public abstract boolean isSearchInModuleContent(Module aModule);

  public abstract boolean isSearchInLibraries();

  /** Every file of the project (there are no libraries here). */
  public static GlobalSearchScope allScope(Project project) {
    return new ProjectFolderScope(project, "All Places", true);
  }

  /** The files under the project folder. */
  public static GlobalSearchScope projectScope(Project project) {
    return new ProjectFolderScope(project, "Project Files", false);
  }

  private static final class ProjectFolderScope extends GlobalSearchScope {
    private final String name;
    private final boolean everything;

    ProjectFolderScope(Project project, String name, boolean everything) {
      super(project);
      this.name = name;
      this.everything = everything;
    }

    @Override
    public boolean contains(VirtualFile file) {
      if (everything) return true;
      String basePath = getProject() == null ? null : getProject().getBasePath();
      VirtualFile root = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
      return root == null || VfsUtilCore.isAncestor(root, file, false);
    }

    @Override
    public boolean isSearchInModuleContent(Module aModule) {
      return true;
    }

    @Override
    public boolean isSearchInLibraries() {
      return false;
    }

    @Override
    public String getDisplayName() {
      return name;
    }
  }
}

// Stand-in for the host platform's ModuleUtil: finds the module a file or element belongs to.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * Finds a module through the project file index; elements without a file give null.
 */
public class ModuleUtil {
  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element instanceof PsiFile f ? f : element.getContainingFile();
    if (file == null || file.getVirtualFile() == null) return null;
    return findModuleForFile(file.getVirtualFile(), element.getProject());
  }

  public static Module findModuleForFile(VirtualFile file, Project project) {
    return ProjectRootManager.getInstance(project).getFileIndex().getModuleForFile(file);
  }
}

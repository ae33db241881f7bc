// Stand-in for the host platform's IconUtil: the icon the host shows for a file (project view, editor tabs): the first
// registered file icon provider's (<fileIconProvider>), else the first icon provider's for its PSI (<iconProvider>), else
// its file type's (a folder icon for a directory).
package com.intellij.util;

import com.intellij.icons.AllIcons;
import com.intellij.ide.FileIconProvider;
import com.intellij.ide.IconProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import host.Extensions;

import javax.swing.Icon;

public final class IconUtil {
  private IconUtil() {
  }

  public static Icon getIcon(VirtualFile file, int flags, Project project) {
    for (Object o : Extensions.instances("com.intellij.fileIconProvider")) {
      Icon icon = o instanceof FileIconProvider provider ? provider.getIcon(file, flags, project) : null;
      if (icon != null) return icon;
    }
    PsiElement psi = project == null ? null
                     : file.isDirectory() ? PsiManager.getInstance(project).findDirectory(file) : PsiManager.getInstance(project).findFile(file);
    if (psi != null) {
      for (Object o : Extensions.instances("com.intellij.iconProvider")) {
        Icon icon = o instanceof IconProvider provider ? provider.getIcon(psi, flags) : null;
        if (icon != null) return icon;
      }
    }
    return file.isDirectory() ? AllIcons.Nodes.Folder : file.getFileType().getIcon();
  }
}

// Stand-in for the host platform's FileIconProvider: an extension that gives icons for files.
package com.intellij.ide;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public interface FileIconProvider {
  Icon getIcon(VirtualFile file, int flags, Project project);
}

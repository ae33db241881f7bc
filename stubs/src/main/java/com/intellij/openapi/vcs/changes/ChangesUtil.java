// Stand-in for the host platform's ChangesUtil: finds the version control system a file is kept in.
package com.intellij.openapi.vcs.changes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vfs.VirtualFile;
import git4idea.GitVcs;
import git4idea.repo.GitRepositoryManager;

public final class ChangesUtil {
  private ChangesUtil() {
  }

  /** The VCS of the file: Git when the file is inside a Git work tree; null otherwise. */
  public static AbstractVcs getVcsForFile(VirtualFile file, Project project) {
    if (file == null || project == null) return null;
    return GitRepositoryManager.getInstance(project).getRepositoryForFileQuick(file) == null ? null : GitVcs.getInstance(project);
  }
}

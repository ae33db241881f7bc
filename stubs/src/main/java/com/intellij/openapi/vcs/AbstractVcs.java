// Stand-in for the host platform's AbstractVcs: a version control system the project's files are kept in.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.diff.DiffProvider;

public abstract class AbstractVcs {
  private final Project project;
  private final String name;

  protected AbstractVcs(Project project, String name) {
    this.project = project;
    this.name = name;
  }

  public Project getProject() {
    return project;
  }

  public String getName() {
    return name;
  }

  /** What the VCS knows about revisions of files; null when it offers nothing. */
  public DiffProvider getDiffProvider() {
    return null;
  }

  @Override
  public String toString() {
    return name;
  }
}

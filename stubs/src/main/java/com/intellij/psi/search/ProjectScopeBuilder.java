// Stand-in for the host platform's ProjectScopeBuilder: builds the search scopes of a project.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class ProjectScopeBuilder {
  private final Project project;

  private ProjectScopeBuilder(Project project) {
    this.project = project;
  }

  public static ProjectScopeBuilder getInstance(Project project) {
    return new ProjectScopeBuilder(project);
  }

  /** The files of the project's content: those under the project folder. */
  public GlobalSearchScope buildContentScope() {
    return GlobalSearchScope.projectScope(project);
  }

  public GlobalSearchScope buildProjectScope() {
    return GlobalSearchScope.projectScope(project);
  }

  public GlobalSearchScope buildAllScope() {
    return GlobalSearchScope.allScope(project);
  }
}

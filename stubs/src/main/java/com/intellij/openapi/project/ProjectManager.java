// Stand-in for the host platform's ProjectManager: the projects opened in this run.
package com.intellij.openapi.project;

import host.HostProject;

import java.nio.file.Path;

public class ProjectManager {
  public static final com.intellij.util.messages.Topic<ProjectManagerListener> TOPIC =
    new com.intellij.util.messages.Topic<>(ProjectManagerListener.class);
  private static final ProjectManager INSTANCE = new ProjectManager();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public Project[] getOpenProjects() {
    return HostProject.openProjects().toArray(Project[]::new);
  }

  public Project getDefaultProject() {
    return HostProject.defaultProject();
  }

  /** Opens the folder as a project (or gives the project already open for it). */
  public Project loadAndOpenProject(String path) {
    return HostProject.open(Path.of(path));
  }

  public boolean closeAndDispose(Project project) {
    ((HostProject)project).close();
    return true;
  }
}

// Stand-in for the host platform's DirectoryProjectGenerator: fills a new project's folder with content.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public interface DirectoryProjectGenerator<T> {
  String getName();

  default String getDescription() {
    return null;
  }

  Icon getLogo();

  /** Creates the project's content in {@code baseDir} from the settings the peer collected. */
  void generateProject(Project project, VirtualFile baseDir, T settings, Module module);

  /** The settings UI of the generator. */
  ProjectGeneratorPeer<T> createPeer();
}

// Stand-in for the host platform's FileDropEvent: files dropped on an editor of a project.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.Collection;

public final class FileDropEvent {
  private final Project project;
  private final Collection<File> files;
  private final Editor editor;

  public FileDropEvent(Project project, Collection<File> files, Editor editor) {
    this.project = project;
    this.files = files;
    this.editor = editor;
  }

  public Project getProject() {
    return project;
  }

  public Collection<File> getFiles() {
    return files;
  }

  public Editor getEditor() {
    return editor;
  }
}

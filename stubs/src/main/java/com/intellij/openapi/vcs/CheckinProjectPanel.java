// Stand-in for the host platform's CheckinProjectPanel: the commit being prepared (its project, files and message).
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public interface CheckinProjectPanel {
  Project getProject();

  /** The files the commit includes. */
  Collection<VirtualFile> getVirtualFiles();

  String getCommitMessage();
}

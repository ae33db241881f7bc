// Stand-in for the host platform's FileChooser: lets the user choose a file or folder in a plain Swing file chooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JFileChooser;
import java.awt.Component;
import java.io.File;

public final class FileChooser {
  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect) {
    return chooseFile(descriptor, null, project, toSelect);
  }

  public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
    JFileChooser chooser = new JFileChooser();
    if (descriptor.getTitle() != null) chooser.setDialogTitle(descriptor.getTitle());
    chooser.setFileSelectionMode(descriptor.isChooseFolders()
                                 ? (descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY)
                                 : JFileChooser.FILES_ONLY);
    File start = toSelect != null ? new File(toSelect.getPath())
                 : project != null && project.getBasePath() != null ? new File(project.getBasePath()) : null;
    if (start != null) {
      if (start.isDirectory()) chooser.setCurrentDirectory(start);
      else chooser.setSelectedFile(start);
    }
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
    VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(chooser.getSelectedFile().toPath());
    // The Swing chooser does not apply the descriptor's rules while browsing, so a rejected pick
    // comes back as null with no message.
    return descriptor.isFileSelectable(file) ? file : null;
  }
}

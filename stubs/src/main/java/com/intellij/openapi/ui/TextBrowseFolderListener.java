// Stand-in for the host platform's TextBrowseFolderListener: opens a file chooser for a text field with a browse button and puts the chosen path into the field.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;

public class TextBrowseFolderListener implements ActionListener {
  private final FileChooserDescriptor descriptor;
  private final Project project;
  private TextFieldWithBrowseButton field;

  public TextBrowseFolderListener(FileChooserDescriptor descriptor) {
    this(descriptor, null);
  }

  public TextBrowseFolderListener(FileChooserDescriptor descriptor, Project project) {
    this.descriptor = descriptor;
    this.project = project;
  }

  void setOwnerComponent(TextFieldWithBrowseButton field) {
    this.field = field;
  }

  /** The file the chooser starts at: the one named in the field, if it exists. */
  protected VirtualFile getInitialFile() {
    String text = field == null ? "" : field.getText().trim();
    if (text.isEmpty()) return null;
    try {
      return LocalFileSystem.getInstance().findFileByNioFile(Path.of(text));
    } catch (RuntimeException e) {
      return null;
    }
  }

  protected void onFileChosen(VirtualFile chosenFile) {
    field.setText(chosenFile.getPath());
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    VirtualFile chosen = FileChooser.chooseFile(descriptor, field, project, getInitialFile());
    if (chosen != null) onFileChosen(chosen);
  }
}

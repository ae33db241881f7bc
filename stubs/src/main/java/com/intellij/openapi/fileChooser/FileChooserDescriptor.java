// Stand-in for the host platform's FileChooserDescriptor: what a file chooser lets the user pick (files, folders, one or many) and its title.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
  private final boolean chooseFiles;
  private final boolean chooseFolders;
  private final boolean chooseJars;
  private final boolean chooseJarsAsFiles;
  private final boolean chooseJarContents;
  private final boolean chooseMultiple;
  private String title;
  private String description;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars,
                               boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
    this.chooseFiles = chooseFiles;
    this.chooseFolders = chooseFolders;
    this.chooseJars = chooseJars;
    this.chooseJarsAsFiles = chooseJarsAsFiles;
    this.chooseJarContents = chooseJarContents;
    this.chooseMultiple = chooseMultiple;
  }

  public boolean isChooseFiles() {
    return chooseFiles;
  }

  public boolean isChooseFolders() {
    return chooseFolders;
  }

  public boolean isChooseMultiple() {
    return chooseMultiple;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public FileChooserDescriptor withTitle(String title) {
    setTitle(title);
    return this;
  }

  public FileChooserDescriptor withDescription(String description) {
    setDescription(description);
    return this;
  }

  /** Whether the file may be chosen: folders only where folders are asked for, files only where files are. */
  public boolean isFileSelectable(VirtualFile file) {
    if (file == null) return false;
    if (file.isDirectory()) return chooseFolders;
    if (!chooseJars && !chooseJarsAsFiles && "jar".equalsIgnoreCase(file.getExtension())) return false;
    return chooseFiles;
  }
}

// Stand-in for the host platform's FileSaverDescriptor: what a save dialog asks for (title, description, allowed extensions).
package com.intellij.openapi.fileChooser;

import java.util.List;

public class FileSaverDescriptor extends FileChooserDescriptor {
  private final List<String> extensions;

  public FileSaverDescriptor(String title, String description, String... extensions) {
    super(true, false, false, false, false, false);
    setTitle(title);
    setDescription(description);
    this.extensions = List.of(extensions);
  }

  public List<String> getFileExtensions() {
    return extensions;
  }
}

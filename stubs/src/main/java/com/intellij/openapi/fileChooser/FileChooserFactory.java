// Stand-in for the host platform's FileChooserFactory: creates save dialogs over a plain Swing file chooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import javax.swing.JFileChooser;
import java.io.File;

public class FileChooserFactory {
  private static final FileChooserFactory INSTANCE = new FileChooserFactory();

  public static FileChooserFactory getInstance() {
    return INSTANCE;
  }

  public FileSaverDialog createSaveFileDialog(FileSaverDescriptor descriptor, Project project) {
    return (baseDir, filename) -> {
      JFileChooser chooser = new JFileChooser();
      if (descriptor.getTitle() != null) chooser.setDialogTitle(descriptor.getTitle());
      if (baseDir != null) chooser.setCurrentDirectory(new File(baseDir.getPath()));
      if (filename != null) chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), filename));
      // The project argument is ignored and the dialog has no parent window.
      if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) return null;
      File file = chooser.getSelectedFile();
      if (!descriptor.getFileExtensions().isEmpty() && !file.getName().contains(".")) {
        file = new File(file.getPath() + "." + descriptor.getFileExtensions().get(0));
      }
      return new VirtualFileWrapper(file);
    };
  }
}

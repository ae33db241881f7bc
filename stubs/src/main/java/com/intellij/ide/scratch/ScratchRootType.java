// Stand-in for the host platform's ScratchRootType: the scratch files, kept in the "scratches" folder of the configuration folder.
package com.intellij.ide.scratch;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ScratchRootType extends RootType {
  private static final ScratchRootType INSTANCE = new ScratchRootType();

  private ScratchRootType() {
    super("scratches");
  }

  public static ScratchRootType getInstance() {
    return INSTANCE;
  }

  Path getFolder() {
    return host.Settings.configDir().resolve("scratches");
  }

  /** Writes the text to a new scratch file (numbered when the name is taken) and gives it. */
  public VirtualFile createScratchFile(Project project, String fileName, Language language, String text) {
    try {
      Path folder = getFolder();
      Files.createDirectories(folder);
      Path file = folder.resolve(fileName);
      int dot = fileName.lastIndexOf('.');
      String base = dot > 0 ? fileName.substring(0, dot) : fileName;
      String ext = dot > 0 ? fileName.substring(dot) : "";
      for (int i = 1; Files.exists(file); i++) file = folder.resolve(base + "_" + i + ext);
      Files.writeString(file, text, StandardCharsets.UTF_8);
      return LocalFileSystem.getInstance().refreshAndFindFileByNioFile(file);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}

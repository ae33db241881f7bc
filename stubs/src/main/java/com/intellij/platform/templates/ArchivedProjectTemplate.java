// Stand-in for the host platform's ArchivedProjectTemplate: a project template whose files come from a zip archive.
package com.intellij.platform.templates;

import com.intellij.ide.util.projectWizard.AbstractModuleBuilder;
import com.intellij.platform.ProjectTemplate;

import javax.swing.Icon;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class ArchivedProjectTemplate implements ProjectTemplate {
  private final String name;
  private final String description;

  protected ArchivedProjectTemplate(String name, String description) {
    this.name = name;
    this.description = description;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public Icon getIcon() {
    return null;
  }

  /** The archive's content. */
  public abstract InputStream openStream() throws IOException;

  /** Unpacks the archive into the folder (entries outside it are refused); an archive that holds one top folder gives its content. */
  public void extractTo(Path folder) throws IOException {
    String top = null;
    try (ZipInputStream zip = new ZipInputStream(openStream())) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        String first = entry.getName().substring(0, entry.getName().indexOf('/') + 1);
        top = top == null || top.equals(first) ? first : "";
      }
    }
    try (ZipInputStream zip = new ZipInputStream(openStream())) {
      for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
        Path target = folder.resolve(entry.getName().substring(top.length())).normalize();
        if (!target.startsWith(folder.normalize())) throw new IOException("Archive entry outside of the target folder: " + entry.getName());
        if (entry.isDirectory()) {
          Files.createDirectories(target);
        }
        else {
          Files.createDirectories(target.getParent());
          Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  @Override
  public AbstractModuleBuilder createModuleBuilder() {
    return new TemplateModuleBuilder(this, com.intellij.openapi.module.ModuleType.EMPTY, java.util.List.of());
  }
}

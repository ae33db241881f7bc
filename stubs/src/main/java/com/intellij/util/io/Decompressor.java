// Stand-in for the host platform's Decompressor: unpacks archives (zip) into a folder.
package com.intellij.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class Decompressor {
  protected boolean overwrite = true;
  protected Predicate<String> filter = name -> true;

  public Decompressor overwrite(boolean overwrite) {
    this.overwrite = overwrite;
    return this;
  }

  public Decompressor filter(Predicate<String> filter) {
    this.filter = filter;
    return this;
  }

  public abstract void extract(Path outputDir) throws IOException;

  /**
   * Zip is the only archive kind in this stub; the platform's Decompressor also has a Tar
   * subclass.
   */
  public static final class Zip extends Decompressor {
    private final Path archive;

    public Zip(Path archive) {
      this.archive = archive;
    }

    public Zip(java.io.File archive) {
      this(archive.toPath());
    }

    @Override
    public void extract(Path outputDir) throws IOException {
      try (InputStream in = Files.newInputStream(archive)) {
        unzip(in, outputDir, overwrite, filter);
      }
    }
  }

  /** Unpacks a zip stream; entries that would land outside {@code outputDir} are refused. */
  static void unzip(InputStream in, Path outputDir, boolean overwrite, Predicate<String> filter) throws IOException {
    Path root = outputDir.toAbsolutePath().normalize();
    Files.createDirectories(root);
    try (ZipInputStream zip = new ZipInputStream(in)) {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        String name = entry.getName();
        if (!filter.test(name)) continue;
        Path target = root.resolve(name).normalize();
        if (!target.startsWith(root)) throw new IOException("Zip entry outside the target folder: " + name);
        if (entry.isDirectory()) {
          Files.createDirectories(target);
          continue;
        }
        Files.createDirectories(target.getParent());
        if (!overwrite && Files.exists(target)) continue;
        Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}

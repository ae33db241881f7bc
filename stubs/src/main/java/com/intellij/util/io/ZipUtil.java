// Stand-in for the host platform's ZipUtil: unpacks a zip file into a folder.
package com.intellij.util.io;

import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ZipUtil {
  private ZipUtil() {
  }

  /** Unpacks the archive; {@code filter} (may be null) gets each entry's folder and name. */
  public static void extract(Path file, Path outputDir, FilenameFilter filter) throws IOException {
    extract(file, outputDir, filter, true);
  }

  public static void extract(Path file, Path outputDir, FilenameFilter filter, boolean overwrite) throws IOException {
    try (InputStream in = Files.newInputStream(file)) {
      Decompressor.unzip(in, outputDir, overwrite, name -> {
        if (filter == null) return true;
        int slash = name.lastIndexOf('/', name.endsWith("/") ? name.length() - 2 : name.length());
        java.io.File dir = outputDir.resolve(slash < 0 ? "" : name.substring(0, slash)).toFile();
        return filter.accept(dir, name.substring(slash + 1));
      });
    }
  }
}

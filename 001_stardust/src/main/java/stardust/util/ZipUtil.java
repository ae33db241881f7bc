package stardust.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Zips folders for the issue reports; the archiving itself is nebula's {@link nebula.core.compiler.artifacts.ZipUtil}.
 */
public final class ZipUtil {
  private ZipUtil() {
  }

  /**
   * Packs the whole content of the folder (all files, at any depth) into the target archive, replacing it.
   */
  public static void zipFolder(@NotNull String folder, @NotNull File targetFile) throws IOException {
    nebula.core.compiler.artifacts.ZipUtil.zipFolder(Path.of(folder), targetFile.toPath(), path -> true, null);
  }
}

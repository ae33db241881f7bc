/*
 * Builds and extracts zip archives. zipFolder walks the top level of a directory and passes each
 * matching item to zip. zip recurses through subdirectories, writing directory entries ending in a
 * slash and file entries. It can rewrite the text of .html files through a post-processor.
 * zipSetOfVirtualFiles writes a flat archive of virtual files plus extra UTF-8 text entries. unzip
 * extracts an archive and skips entries whose resolved path falls outside the output directory.
 */
package nebula.core.compiler.artifacts;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nebula.util.WrapperUtil;

import org.apache.commons.compress.utils.FileNameUtils;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZipUtil {
  public static void zipFolder(@NotNull Path start, @NotNull Path targetFile, @NotNull Function<Path, Boolean> filter,
                               @Nullable BiFunction<String, String, String> postProcessor) throws IOException {
    // Any existing archive at the target is removed before a fresh one is written.
    Files.deleteIfExists(targetFile);

    FileOutputStream fos = new FileOutputStream(targetFile.toFile());
    ZipOutputStream zipOut = new ZipOutputStream(fos);

    // A depth of 1 also yields start itself; zip adds no entry for it because it equals root.
    try (Stream<Path> items = Files.walk(start, 1)) {
      items
        .filter(filter::apply)
        .forEach(WrapperUtil.wrapperThrowerConsumer(item -> {
          // Entry names are built relative to start, so start/docs becomes "docs" and its child
          // a.html becomes "docs/a.html".
          zip(start, item, item.getFileName().toString(), zipOut, postProcessor, filter);
        }));
    }

    zipOut.close();
    fos.close();
  }

  public static void zipSetOfVirtualFiles(@NotNull Collection<VirtualFile> files,
                                          @NotNull Path targetPath,
                                          @NotNull Function<VirtualFile, Boolean> filter,
                                          @NotNull Map<String, String> additionalEntries) throws IOException {
    Files.deleteIfExists(targetPath);

    FileOutputStream fos = new FileOutputStream(targetPath.toFile());
    ZipOutputStream zipOut = new ZipOutputStream(fos);

    // Files rejected by the filter are skipped before any entry is opened.
    files.forEach(WrapperUtil.wrapperThrowerConsumer(file -> {
      if(!filter.apply(file)) return;
      // Entries use only the file name, so two files with the same name make putNextEntry throw a
      // ZipException for a duplicate entry.
      ZipEntry zipEntry = new ZipEntry(file.getName());
      zipOut.putNextEntry(zipEntry);
      try (InputStream in = file.getInputStream()) {
        IOUtils.copy(in, zipOut);
      }
    }));

    // Extra entries come after all files, each keyed by its map key with the value written as
    // UTF-8 text.
    for (Map.Entry<String, String> nextAdditionalEntry : additionalEntries.entrySet()) {
      ZipEntry markerEntry = new ZipEntry(nextAdditionalEntry.getKey());
      zipOut.putNextEntry(markerEntry);
      zipOut.write(nextAdditionalEntry.getValue().getBytes(StandardCharsets.UTF_8));
    }

    zipOut.close();
    fos.close();
  }

  public static void zip(@NotNull Path root,
                         @NotNull Path toZip,
                         @NotNull String fileName,
                         @NotNull ZipOutputStream zipOut,
                         @Nullable BiFunction<String, String, String> postProcessor,
                         @NotNull Function<Path, Boolean> filter) throws IOException {
    if (Files.isDirectory(toZip)) {
      if (!root.equals(toZip)) {
        // A trailing slash marks the entry as a directory, and it is closed at once because it has
        // no data.
        zipOut.putNextEntry(new ZipEntry(fileName.endsWith("/") ? fileName : fileName + "/"));
        zipOut.closeEntry();
        // Walking to depth 1 and dropping toZip itself lists only direct children; recursion
        // handles deeper levels, and the filter applies at every level.
        try (Stream<Path> children = Files.walk(toZip, 1)) {
          children
            .filter(item -> !item.equals(toZip))
            .filter(filter::apply)
            .forEach(WrapperUtil.wrapperThrowerConsumer(childFile -> {
          zip(root, childFile, fileName + "/" + childFile.getFileName().toString(), zipOut, postProcessor, filter);
        }));
        }
      }
    } else {
      ZipEntry zipEntry = new ZipEntry(fileName);
      zipOut.putNextEntry(zipEntry);

      // Only files whose extension is exactly "html" are decoded as UTF-8 and run through
      // postProcessor; all other files are copied byte for byte.
      if (postProcessor != null && FileNameUtils.getExtension(toZip.getFileName().toString()).equals("html")) {
        zipOut.write(postProcessor.apply(toZip.getFileName().toString(), Files.readString(toZip, StandardCharsets.UTF_8))
            .getBytes(StandardCharsets.UTF_8));
      } else {
        zipOut.write(Files.readAllBytes(toZip));
      }
    }
  }

  @SuppressWarnings("SameParameterValue")
  public static void unzip(Path zipFilePath, Path outputDir) throws IOException {
    // Closing the ZipInputStream in the overload also closes this FileInputStream.
    unzip(new FileInputStream(zipFilePath.toFile()), outputDir);
  }

  @SuppressWarnings("SameParameterValue")
  public static void unzip(InputStream sourceZipFile, Path outputDir) throws IOException {
    byte[] buffer = new byte[1024];
    try (ZipInputStream zipInputStream = new ZipInputStream(sourceZipFile)) {
      File folder = new File(outputDir.toString());
      //create the Folder if it doesn't exist
      if (!folder.exists()) {
        folder.mkdirs();
      }

      ZipEntry entry;
      while ((entry = zipInputStream.getNextEntry()) != null) {
        String fileName = entry.getName();
        // The entry name is appended to the output directory, so a name such as "../x" resolves
        // outside it and is caught by the check below.
        File outFile = new File(outputDir + File.separator + fileName);

        // skip entries that would end up outside the output directory
        if (!outFile.toPath().toAbsolutePath().normalize().startsWith(outputDir.toAbsolutePath().normalize())) {
          continue;
        }

        if (entry.isDirectory()) {
          outFile.mkdirs();
        } else {
          try (FileOutputStream fos = new FileOutputStream(outFile)) {
            int len;
            // read returns -1 at the end of the current entry, so this copies one entry through
            // the reused 1024-byte buffer.
            while ((len = zipInputStream.read(buffer)) > 0) {
              fos.write(buffer, 0, len);
            }
          }
        }

      }

    } catch (Exception e) {
      System.out.println(e.getMessage());
      // IOExceptions are rethrown unchanged after printing the message to standard output; any
      // other exception is wrapped in an IOException.
      if (e instanceof IOException) {
        throw (IOException) e;
      }
      throw new IOException(e);
    }
  }
}

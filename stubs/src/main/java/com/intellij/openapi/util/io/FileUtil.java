// Stand-in for the host platform's FileUtil: file reading, writing, copying and deleting over java.nio.
package com.intellij.openapi.util.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Stream;

public class FileUtil extends FileUtilRt {
  public static byte[] loadBytes(InputStream stream) throws IOException {
    return stream.readAllBytes();
  }

  public static byte[] loadFileBytes(File file) throws IOException {
    return Files.readAllBytes(file.toPath());
  }

  public static String loadFile(File file) throws IOException {
    return Files.readString(file.toPath(), StandardCharsets.UTF_8);
  }

  public static void writeToFile(File file, byte[] content) throws IOException {
    createParentDirs(file);
    Files.write(file.toPath(), content);
  }

  public static void writeToFile(File file, String content) throws IOException {
    createParentDirs(file);
    Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
  }

  public static boolean createParentDirs(File file) {
    File parent = file.getParentFile();
    return parent == null || parent.isDirectory() || parent.mkdirs();
  }

  public static boolean createDirectory(File dir) {
    return dir.isDirectory() || dir.mkdirs();
  }

  /** Deletes a file or a folder with all it holds; true when nothing is left. */
  public static boolean delete(File file) {
    return delete(file.toPath());
  }

  public static boolean delete(Path path) {
    if (!Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) return true;
    try {
      Files.walkFileTree(path, new SimpleFileVisitor<>() {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
          Files.delete(file);
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
          Files.delete(dir);
          return FileVisitResult.CONTINUE;
        }
      });
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  public static void copy(File from, File to) throws IOException {
    createParentDirs(to);
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Copies what the folder {@code from} holds into the folder {@code to}. */
  public static void copyDirContent(File from, File to) throws IOException {
    Path source = from.toPath();
    Path target = to.toPath();
    try (Stream<Path> paths = Files.walk(source)) {
      for (Path path : (Iterable<Path>)paths::iterator) {
        Path destination = target.resolve(source.relativize(path).toString());
        if (Files.isDirectory(path)) Files.createDirectories(destination);
        else {
          Files.createDirectories(destination.getParent());
          Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  public static void copyDir(File from, File to) throws IOException {
    copyDirContent(from, to);
  }

  public static String getRelativePath(File base, File file) {
    // Separators always come out as '/', and equal paths give an empty string. The platform's
    // FileUtil instead keeps File.separatorChar, answers "." for equal paths and uses the parent
    // of a base that is not a directory.
    return toSystemIndependentName(base.toPath().relativize(file.toPath()).toString());
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    Path a = ancestor.toPath().toAbsolutePath().normalize();
    Path f = file.toPath().toAbsolutePath().normalize();
    return f.startsWith(a) && !(strict && f.equals(a));
  }

  public static boolean isAncestor(String ancestor, String file, boolean strict) {
    return isAncestor(new File(ancestor), new File(file), strict);
  }

  public static File createTempDirectory(String prefix, String suffix) throws IOException {
    return FileUtilRt.createTempDirectory(prefix, suffix);
  }

  public static String sanitizeFileName(String name) {
    return name.replaceAll("[^a-zA-Z0-9._-]", "_");
  }
}

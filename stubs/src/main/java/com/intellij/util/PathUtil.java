// Stand-in for the host platform's PathUtil: path string helpers.
package com.intellij.util;

import com.intellij.openapi.util.io.FileUtilRt;

public final class PathUtil {
  private PathUtil() {
  }

  public static String toSystemIndependentName(String path) {
    return path == null ? null : FileUtilRt.toSystemIndependentName(path);
  }

  public static String toSystemDependentName(String path) {
    return path == null ? null : FileUtilRt.toSystemDependentName(path);
  }

  public static String getFileName(String path) {
    String p = toSystemIndependentName(path);
    while (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
    return p.substring(p.lastIndexOf('/') + 1);
  }

  public static String getParentPath(String path) {
    String p = toSystemIndependentName(path);
    int slash = p.lastIndexOf('/');
    return slash < 0 ? "" : p.substring(0, slash);
  }

  public static String getFileExtension(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public static String makeFileName(String name, String extension) {
    return extension == null || extension.isEmpty() ? name : name + "." + extension;
  }

  public static boolean isValidFileName(String fileName) {
    return !fileName.isEmpty() && fileName.chars().noneMatch(c -> c == '/' || c == '\\' || c == ':' || c == 0);
  }
}

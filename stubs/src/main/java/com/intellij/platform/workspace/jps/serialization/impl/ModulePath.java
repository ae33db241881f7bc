// Stand-in for the host platform's ModulePath: a module file path and the module name it gives.
package com.intellij.platform.workspace.jps.serialization.impl;

public final class ModulePath {
  private final String path;

  public ModulePath(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public String getModuleName() {
    return getModuleNameByFilePath(path);
  }

  /** The module name of a module file: its file name without the ".iml" extension. */
  public static String getModuleNameByFilePath(String path) {
    String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    return name.endsWith(".iml") ? name.substring(0, name.length() - 4) : name;
  }
}

// Stand-in for the host platform's PathManager: the host's folders; all lie under the settings folder (stub.config.dir).
package com.intellij.openapi.application;

import host.Settings;

public final class PathManager {
  private PathManager() {
  }

  /** The folder of the host's installation: the working folder of this run. */
  public static String getHomePath() {
    return System.getProperty("user.dir");
  }

  public static String getConfigPath() {
    return Settings.configDir().toString();
  }

  public static String getSystemPath() {
    return Settings.configDir().resolve("system").toString();
  }

  /** The host's log folder, which holds idea.log; like the host's, it is there once asked for. */
  public static String getLogPath() {
    try {
      return java.nio.file.Files.createDirectories(Settings.configDir().resolve("log")).toString();
    }
    catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }

  public static String getPluginsPath() {
    return Settings.configDir().resolve("plugins").toString();
  }

  public static String getTempPath() {
    return System.getProperty("java.io.tmpdir");
  }
}

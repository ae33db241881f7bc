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

  public static String getLogPath() {
    return Settings.configDir().resolve("log").toString();
  }

  public static String getPluginsPath() {
    return Settings.configDir().resolve("plugins").toString();
  }

  public static String getTempPath() {
    return System.getProperty("java.io.tmpdir");
  }
}

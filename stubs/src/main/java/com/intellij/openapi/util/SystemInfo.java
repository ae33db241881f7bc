// Stand-in for the host platform's SystemInfo: which operating system this runs on.
package com.intellij.openapi.util;

public final class SystemInfo {
  public static final String OS_NAME = System.getProperty("os.name");
  public static final boolean isWindows = OS_NAME.startsWith("Windows");
  public static final boolean isMac = OS_NAME.startsWith("Mac");
  public static final boolean isLinux = OS_NAME.startsWith("Linux");
  public static final boolean isUnix = !isWindows;

  private SystemInfo() {
  }
}

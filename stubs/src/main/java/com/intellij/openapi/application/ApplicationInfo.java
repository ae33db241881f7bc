// Stand-in for the host platform's ApplicationInfo: the name and version of the host.
package com.intellij.openapi.application;

/**
 * All values are fixed in this stub; the host reads them from its product data.
 */
public class ApplicationInfo {
  private static final ApplicationInfo INSTANCE = new ApplicationInfo();

  public static ApplicationInfo getInstance() {
    return INSTANCE;
  }

  public String getVersionName() {
    return "Documentation Host Stand-in";
  }

  public String getFullApplicationName() {
    return getVersionName() + " " + getFullVersion();
  }

  public String getFullVersion() {
    return "1.0";
  }

  public String getMajorVersion() {
    return "1";
  }

  public String getMinorVersion() {
    return "0";
  }

  public String getBuildNumber() {
    return "1.0";
  }

  public String getCompanyName() {
    return "";
  }
}

// Stand-in for the host platform's ApplicationNamesInfo: the product names of the host.
package com.intellij.openapi.application;

public class ApplicationNamesInfo {
  private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() {
    return INSTANCE;
  }

  public String getFullProductName() {
    return ApplicationInfo.getInstance().getVersionName();
  }

  public String getProductName() {
    return ApplicationInfo.getInstance().getVersionName();
  }
}

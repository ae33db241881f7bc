// Stand-in for the host platform's ApplicationManager: gives the one application, created on first request.
package com.intellij.openapi.application;

public final class ApplicationManager {
  private ApplicationManager() {
  }

  public static Application getApplication() {
    return host.HostApplication.getInstance();
  }
}

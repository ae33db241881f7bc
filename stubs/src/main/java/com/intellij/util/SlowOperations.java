// Stand-in for the host platform's SlowOperations: marks slow work on the UI thread; the stand-in does not check it.
package com.intellij.util;

import com.intellij.openapi.application.AccessToken;

public final class SlowOperations {
  private SlowOperations() {
  }

  public static AccessToken knownIssue(String ytIssue) {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }

  public static AccessToken startSection(String sectionName) {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }

  public static AccessToken allowSlowOperations(String activityName) {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }
}

// Stand-in for the host platform's event-log StringUtil: small string checks.
package com.intellij.internal.statistic.eventLog.util;

public final class StringUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }
}

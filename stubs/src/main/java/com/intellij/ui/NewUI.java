// Stand-in for the host platform's NewUI: tells whether the new UI look is on (system property `stub.newUI`, default on).
package com.intellij.ui;

public final class NewUI {
  public static boolean isEnabled() {
    return !"false".equals(System.getProperty("stub.newUI"));
  }
}

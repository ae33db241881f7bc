// Stand-in for the host platform's ExperimentalUI: tells whether the new UI look is on (system property `stub.newUI`, default on).
package com.intellij.ui;

public class ExperimentalUI {
  public static boolean isNewUI() {
    return NewUI.isEnabled();
  }
}

// Stand-in for the host platform's JBCefApp: the embedded browser runtime; no native browser runs here, so it is unsupported.
package com.intellij.ui.jcef;

public final class JBCefApp {
  public static boolean isSupported() {
    return false;
  }
}

// Stand-in for the host platform's JBCefBrowser: the embedded browser component; only the builder creates it, and only where the runtime is supported.
package com.intellij.ui.jcef;

public class JBCefBrowser extends JBCefBrowserBase {
  JBCefBrowser(JBCefBrowserBuilder builder) {
    throw new IllegalStateException("JCEF is not supported in this environment or switched off");
  }

  public void createImmediately() {
    cefBrowser.createImmediately();
  }
}

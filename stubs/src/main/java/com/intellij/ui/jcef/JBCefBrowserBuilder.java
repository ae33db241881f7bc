// Stand-in for the host platform's JBCefBrowserBuilder: builds an embedded browser; fails as the host does where the browser runtime is unsupported.
package com.intellij.ui.jcef;

public class JBCefBrowserBuilder {
  private boolean offScreenRendering;
  private boolean createImmediately;
  private boolean enableOpenDevToolsMenuItem;
  private String url;

  public JBCefBrowserBuilder setOffScreenRendering(boolean offScreenRendering) {
    this.offScreenRendering = offScreenRendering;
    return this;
  }

  public JBCefBrowserBuilder setCreateImmediately(boolean createImmediately) {
    this.createImmediately = createImmediately;
    return this;
  }

  public JBCefBrowserBuilder setEnableOpenDevToolsMenuItem(boolean enableOpenDevToolsMenuItem) {
    this.enableOpenDevToolsMenuItem = enableOpenDevToolsMenuItem;
    return this;
  }

  public JBCefBrowserBuilder setUrl(String url) {
    this.url = url;
    return this;
  }

  public JBCefBrowser build() {
    if (!JBCefApp.isSupported()) {
      throw new IllegalStateException("JCEF is not supported in this environment or switched off");
    }
    return new JBCefBrowser(this);
  }
}

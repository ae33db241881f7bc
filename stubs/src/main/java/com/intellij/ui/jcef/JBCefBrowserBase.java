// Stand-in for the host platform's JBCefBrowserBase: an embedded browser (its component, CEF browser and client).
package com.intellij.ui.jcef;

import com.intellij.openapi.Disposable;
import org.cef.browser.CefBrowser;

import javax.swing.JComponent;

/**
 * Keeps an embedded browser's client, CEF browser and component; loadHTML loads markup as a
 * percent-encoded data URL.
 */
public abstract class JBCefBrowserBase implements Disposable {
  protected final JBCefClient client = new JBCefClient();
  protected CefBrowser cefBrowser;
  protected JComponent component;

  public JComponent getComponent() {
    return component;
  }

  public CefBrowser getCefBrowser() {
    return cefBrowser;
  }

  public JBCefClient getJBCefClient() {
    return client;
  }

  public void loadURL(String url) {
    cefBrowser.loadURL(url);
  }

  @Override
  public void dispose() {
    if (cefBrowser != null) cefBrowser.close(true);
  }

  public void loadHTML(String html) {
    loadURL("data:text/html;charset=utf-8," + java.net.URLEncoder.encode(html, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20"));
  }
}

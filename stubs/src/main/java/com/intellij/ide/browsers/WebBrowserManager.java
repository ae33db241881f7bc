// Stand-in for the host platform's WebBrowserManager: the browsers known to the host (here the system's default browser).
package com.intellij.ide.browsers;

import java.util.List;
import java.util.UUID;

public class WebBrowserManager {
  private static final WebBrowserManager INSTANCE = new WebBrowserManager();
  private final List<WebBrowser> browsers =
    List.of(new WebBrowser(UUID.nameUUIDFromBytes("default".getBytes()), "Default", true));

  public static WebBrowserManager getInstance() {
    return INSTANCE;
  }

  public List<WebBrowser> getBrowsers() {
    return browsers;
  }

  /** The browser with the id (a UUID string), or null. */
  public WebBrowser findBrowserById(String id) {
    if (id == null) return null;
    for (WebBrowser browser : browsers) if (browser.getId().toString().equals(id)) return browser;
    return null;
  }

  public WebBrowser getFirstActiveBrowser() {
    for (WebBrowser browser : browsers) if (browser.isActive()) return browser;
    return null;
  }
}

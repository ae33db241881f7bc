// Stand-in for the host platform's JBCefClient: the client of an embedded browser that keeps the handlers added per browser.
package com.intellij.ui.jcef;

import org.cef.browser.CefBrowser;
import org.cef.handler.CefContextMenuHandler;
import org.cef.handler.CefDisplayHandler;
import org.cef.handler.CefLoadHandler;
import org.cef.handler.CefRequestHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each added handler paired with its browser; this stub never calls them, unlike the host
 * client, which passes CEF events on.
 */
public class JBCefClient {
  private final List<Object[]> handlers = new ArrayList<>();

  public JBCefClient addLoadHandler(CefLoadHandler handler, CefBrowser browser) {
    handlers.add(new Object[]{handler, browser});
    return this;
  }

  public void removeLoadHandler(CefLoadHandler handler, CefBrowser browser) {
    handlers.removeIf(h -> h[0] == handler && h[1] == browser);
  }

  public JBCefClient addRequestHandler(CefRequestHandler handler, CefBrowser browser) {
    handlers.add(new Object[]{handler, browser});
    return this;
  }

  public JBCefClient addDisplayHandler(CefDisplayHandler handler, CefBrowser browser) {
    handlers.add(new Object[]{handler, browser});
    return this;
  }

  public JBCefClient addContextMenuHandler(CefContextMenuHandler handler, CefBrowser browser) {
    handlers.add(new Object[]{handler, browser});
    return this;
  }
}

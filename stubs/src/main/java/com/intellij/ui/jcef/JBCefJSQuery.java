// Stand-in for the host platform's JBCefJSQuery: a JavaScript-to-Java query bound to a browser; handlers receive what the page sends.
package com.intellij.ui.jcef;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JBCefJSQuery {
  private static int counter;
  private final String name;
  private final List<Function<? super String, ? extends Response>> handlers = new ArrayList<>();

  private JBCefJSQuery(String name) {
    this.name = name;
  }

  public static synchronized JBCefJSQuery create(JBCefBrowserBase browser) {
    return new JBCefJSQuery("cefQuery_" + (++counter));
  }

  public void addHandler(Function<? super String, ? extends Response> handler) {
    handlers.add(handler);
  }

  /** The JavaScript that sends the value of the given expression to the handlers. */
  public String inject(String queryResult) {
    String arg = queryResult == null || queryResult.isEmpty() ? "''" : queryResult;
    return "window." + name + "({request: '' + " + arg + "});";
  }

  public static class Response {
  }
}

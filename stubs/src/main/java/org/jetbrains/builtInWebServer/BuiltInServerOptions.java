// Stand-in for the host platform's BuiltInServerOptions: the settings of the built-in web server; its effective port.
package org.jetbrains.builtInWebServer;

import org.jetbrains.ide.BuiltInServerManager;

public final class BuiltInServerOptions {
  private static final BuiltInServerOptions INSTANCE = new BuiltInServerOptions();

  public static BuiltInServerOptions getInstance() {
    return INSTANCE;
  }

  /** The port the built-in server really listens on (it is started if needed). */
  public int getEffectiveBuiltInServerPort() {
    return BuiltInServerManager.getInstance().getPort();
  }
}

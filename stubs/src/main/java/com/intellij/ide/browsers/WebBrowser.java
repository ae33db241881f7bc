// Stand-in for the host platform's WebBrowser: a browser the user can open pages in.
package com.intellij.ide.browsers;

import java.util.UUID;

public final class WebBrowser {
  private final UUID id;
  private final String name;
  private final boolean active;

  WebBrowser(UUID id, String name, boolean active) {
    this.id = id;
    this.name = name;
    this.active = active;
  }

  public UUID getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public boolean isActive() {
    return active;
  }

  @Override
  public String toString() {
    return name;
  }
}

// Stand-in for the host platform's RootType: a kind of scratch file root.
package com.intellij.ide.scratch;

public abstract class RootType {
  private final String id;

  protected RootType(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}

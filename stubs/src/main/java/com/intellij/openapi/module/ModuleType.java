// Stand-in for the host platform's ModuleType: the kind of a module, by id.
package com.intellij.openapi.module;

public abstract class ModuleType<T> {
  public static final ModuleType<?> EMPTY = new EmptyModuleType();

  private final String id;

  protected ModuleType(String id) {
    this.id = id;
  }

  public final String getId() {
    return id;
  }

  public String getName() {
    return id;
  }

  public String getDescription() {
    return id;
  }

  public javax.swing.Icon getNodeIcon(boolean isOpened) {
    return null;
  }

  @Override
  public String toString() {
    return id;
  }
}

// Stand-in for the host platform's EmptyModuleType: a module of no particular kind.
package com.intellij.openapi.module;

public class EmptyModuleType extends ModuleType<Object> {
  public static final String EMPTY_MODULE = "EMPTY_MODULE";

  EmptyModuleType() {
    super(EMPTY_MODULE);
  }

  public static EmptyModuleType getInstance() {
    return (EmptyModuleType)ModuleType.EMPTY;
  }
}

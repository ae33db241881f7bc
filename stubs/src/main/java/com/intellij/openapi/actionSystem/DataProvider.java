// Stand-in for the host platform's DataProvider: a component's source of values by data id.
package com.intellij.openapi.actionSystem;

@FunctionalInterface
public interface DataProvider {
  Object getData(String dataId);
}

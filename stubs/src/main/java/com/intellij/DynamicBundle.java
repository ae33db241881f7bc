// Stand-in for the host platform's DynamicBundle: a message bundle of a plug-in (no language packs here).
package com.intellij;

public class DynamicBundle extends AbstractBundle {
  protected DynamicBundle(String pathToBundle) {
    super(pathToBundle);
  }

  protected DynamicBundle(Class<?> bundleClass, String pathToBundle) {
    super(bundleClass, pathToBundle);
  }
}

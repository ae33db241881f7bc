// Stand-in for the host platform's StandardResourceProvider: registers standard resources (extension com.intellij.standardResourceProvider).
package com.intellij.javaee;

public interface StandardResourceProvider {
  void registerResources(ResourceRegistrar registrar);
}

// Stand-in for the host platform's ResourceRegistrar: takes the standard resources (schemas) a provider maps URLs to.
package com.intellij.javaee;

public interface ResourceRegistrar {
  /** Maps the URL to a class path resource loaded through the class's loader. */
  void addStdResource(String resource, String fileName, Class<?> klass);
}

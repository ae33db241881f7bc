// Stand-in for the host platform's LocatableConfiguration: a configuration that can name itself.
package com.intellij.execution.configurations;

public interface LocatableConfiguration extends RunConfiguration {
  boolean isGeneratedName();

  default String suggestedName() {
    return null;
  }
}

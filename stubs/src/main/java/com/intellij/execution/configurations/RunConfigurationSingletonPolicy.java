// Stand-in for the host platform's RunConfigurationSingletonPolicy: whether a configuration may run twice at once.
package com.intellij.execution.configurations;

public enum RunConfigurationSingletonPolicy {
  SINGLE_INSTANCE, MULTIPLE_INSTANCE, SINGLE_INSTANCE_ONLY, MULTIPLE_INSTANCE_ONLY;

  public boolean isAllowRunningInParallel() {
    return this == MULTIPLE_INSTANCE || this == MULTIPLE_INSTANCE_ONLY;
  }
}

// Stand-in for the host platform's WithoutOwnBeforeRunSteps: marks configurations that add no steps of their own before a run.
package com.intellij.execution.configurations;

public interface WithoutOwnBeforeRunSteps {
}

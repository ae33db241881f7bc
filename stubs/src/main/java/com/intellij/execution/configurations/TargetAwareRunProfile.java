// Stand-in for the host platform's TargetAwareRunProfile: a run profile that says which execution targets it runs on.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionTarget;

public interface TargetAwareRunProfile extends RunProfile {
  boolean canRunOn(ExecutionTarget target);
}

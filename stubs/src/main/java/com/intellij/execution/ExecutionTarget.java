// Stand-in for the host platform's ExecutionTarget: where a run happens.
package com.intellij.execution;

public abstract class ExecutionTarget {
  public abstract String getId();

  public abstract String getDisplayName();
}

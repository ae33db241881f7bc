// Stand-in for the host platform's PatternCondition: one named test a pattern adds.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class PatternCondition<T> {
  private final String debugMethodName;

  protected PatternCondition(String debugMethodName) {
    this.debugMethodName = debugMethodName;
  }

  public abstract boolean accepts(T t, ProcessingContext context);

  public String getDebugMethodName() {
    return debugMethodName;
  }

  @Override
  public String toString() {
    return String.valueOf(debugMethodName);
  }
}

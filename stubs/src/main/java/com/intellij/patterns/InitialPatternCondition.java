// Stand-in for the host platform's InitialPatternCondition: the first test of a pattern (by default: is it of the class).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public abstract class InitialPatternCondition<T> {
  private final Class<T> acceptedClass;

  protected InitialPatternCondition(Class<T> aAcceptedClass) {
    this.acceptedClass = aAcceptedClass;
  }

  public Class<T> getAcceptedClass() {
    return acceptedClass;
  }

  public boolean accepts(Object o, ProcessingContext context) {
    return acceptedClass.isInstance(o);
  }
}

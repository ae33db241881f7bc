// Stand-in for the host platform's AbstractQuery: a query whose results a subclass produces.
package com.intellij.util;

public abstract class AbstractQuery<Result> implements Query<Result> {
  protected abstract boolean processResults(Processor<? super Result> consumer);

  @Override
  public boolean forEach(Processor<? super Result> consumer) {
    return processResults(consumer);
  }
}

// Stand-in for the host platform's AbstractQuery: a Query whose subclasses give processResults.
package com.intellij.util;

public abstract class AbstractQuery<Result> implements Query<Result> {
  protected abstract boolean processResults(Processor<? super Result> consumer);

  @Override
  public final boolean forEach(Processor<? super Result> consumer) {
    return processResults(consumer);
  }
}

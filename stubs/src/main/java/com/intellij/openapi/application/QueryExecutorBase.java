// Stand-in for the host platform's QueryExecutorBase: a search extension that feeds results for query parameters to a
// processor.
package com.intellij.openapi.application;

import com.intellij.util.Processor;

public abstract class QueryExecutorBase<Result, Params> {
  private final boolean requireReadAction;

  protected QueryExecutorBase() {
    this(false);
  }

  protected QueryExecutorBase(boolean requireReadAction) {
    this.requireReadAction = requireReadAction;
  }

  /** Runs the search, under a read action when asked for in the constructor; true means "go on with other searchers". */
  public final boolean execute(Params queryParameters, Processor<? super Result> consumer) {
    boolean[] stopped = {false};
    Processor<Result> wrapper = r -> {
      if (!consumer.process(r)) stopped[0] = true;
      return !stopped[0];
    };
    if (requireReadAction) ApplicationManager.getApplication().runReadAction(() -> processQuery(queryParameters, wrapper));
    else processQuery(queryParameters, wrapper);
    return !stopped[0];
  }

  public abstract void processQuery(Params queryParameters, Processor<? super Result> consumer);
}

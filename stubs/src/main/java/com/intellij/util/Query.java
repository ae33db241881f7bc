// Stand-in for the host platform's Query: a search whose results are handed to a processor or collected.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public interface Query<Result> extends Iterable<Result> {
  /** Hands each result to the processor until it returns false; returns whether all were processed. */
  boolean forEach(Processor<? super Result> consumer);

  default Collection<Result> findAll() {
    List<Result> result = new ArrayList<>();
    forEach(r -> {
      result.add(r);
      return true;
    });
    return result;
  }

  default Result findFirst() {
    List<Result> result = new ArrayList<>();
    forEach(r -> {
      result.add(r);
      return false;
    });
    return result.isEmpty() ? null : result.get(0);
  }

  default Query<Result> allowParallelProcessing() {
    return this;
  }

  @Override
  default Iterator<Result> iterator() {
    return findAll().iterator();
  }

  /** A query whose results are this query's results passed through the mapper. */
  default <R> Query<R> mapping(java.util.function.Function<? super Result, ? extends R> mapper) {
    Query<Result> self = this;
    return consumer -> self.forEach(r -> {
      return consumer.process(mapper.apply(r));
    });
  }
}

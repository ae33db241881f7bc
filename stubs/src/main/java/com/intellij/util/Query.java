// Stand-in for the host platform's Query: results computed on demand, handed to a processor one by one.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

public interface Query<Result> extends Iterable<Result> {
  /** Hands every result to the consumer; false when it stopped the run. */
  boolean forEach(Processor<? super Result> consumer);

  default Collection<Result> findAll() {
    List<Result> all = new ArrayList<>();
    forEach((Processor<Result>)r -> {
      all.add(r);
      return true;
    });
    return all;
  }

  default Result findFirst() {
    List<Result> first = new ArrayList<>(1);
    forEach((Processor<Result>)r -> {
      first.add(r);
      return false;
    });
    return first.isEmpty() ? null : first.get(0);
  }

  default Query<Result> allowParallelProcessing() {
    return this;
  }

  @Override
  default Iterator<Result> iterator() {
    return findAll().iterator();
  }

  default <R> Query<R> mapping(Function<? super Result, ? extends R> mapper) {
    Query<Result> self = this;
    return consumer -> self.forEach((Processor<Result>)r -> consumer.process(mapper.apply(r)));
  }
}

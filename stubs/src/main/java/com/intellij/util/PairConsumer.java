// Stand-in for the host platform's PairConsumer: takes two values.
package com.intellij.util;

@FunctionalInterface
public interface PairConsumer<T, U> {
  void consume(T t, U u);
}

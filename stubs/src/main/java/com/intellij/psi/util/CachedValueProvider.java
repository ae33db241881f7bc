// Stand-in for the host platform's CachedValueProvider: computes a value and names what it depends on.
package com.intellij.psi.util;

import java.util.Arrays;
import java.util.Collection;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  /** A computed value with its dependencies: ModificationTrackers, PSI elements, files, documents, or PSI change counts. */
  final class Result<T> {
    private final T value;
    private final Object[] dependencies;

    public Result(T value, Object... dependencies) {
      this.value = value;
      this.dependencies = dependencies;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value, dependencies);
    }

    public static <T> Result<T> create(T value, Object dependency) {
      return new Result<>(value, dependency);
    }

    public static <T> Result<T> create(T value, Collection<?> dependencies) {
      return new Result<>(value, dependencies.toArray());
    }

    public static <T> Result<T> createSingleDependency(T value, Object dependency) {
      return new Result<>(value, dependency);
    }

    public T getValue() {
      return value;
    }

    public Object[] getDependencyItems() {
      return dependencies;
    }

    @Override
    public String toString() {
      return "Result(" + value + ", " + Arrays.toString(dependencies) + ")";
    }
  }
}

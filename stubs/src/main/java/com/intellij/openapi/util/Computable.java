// Stand-in for the host platform's Computable: a value computed on demand.
package com.intellij.openapi.util;

@FunctionalInterface
public interface Computable<T> {
  T compute();
}

// Stand-in for the host platform's Pointer: a handle that gives its value back later (null once the value is gone).
package com.intellij.model;

@FunctionalInterface
public interface Pointer<T> {
  @org.jetbrains.annotations.Nullable T dereference();

  /** A pointer that holds the value itself. */
  static <T> Pointer<T> hardPointer(T value) {
    return () -> value;
  }
}

// Stand-in for the host platform's CachedValue: a value computed by its provider, kept until a dependency changes.
package com.intellij.psi.util;

public interface CachedValue<T> {
  T getValue();

  boolean hasUpToDateValue();
}

// Stand-in for the host platform's ResettableLazy: a lazy value that reset() makes compute again on the next read.
package com.intellij.util;

public interface ResettableLazy<T> extends kotlin.Lazy<T> {
  void reset();
}

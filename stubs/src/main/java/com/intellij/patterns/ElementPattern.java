// Stand-in for the host platform's ElementPattern: a condition on an object (a PSI element, a file, a string).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
  boolean accepts(Object o);

  boolean accepts(Object o, ProcessingContext context);
}

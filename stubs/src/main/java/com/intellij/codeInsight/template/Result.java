// Stand-in for the host platform's template Result: the computed value of a template variable.
package com.intellij.codeInsight.template;

public interface Result {
  @Override
  String toString();
}

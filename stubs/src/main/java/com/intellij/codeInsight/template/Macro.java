// Stand-in for the host platform's Macro: computes a template variable's value by name.
package com.intellij.codeInsight.template;

public abstract class Macro {
  public abstract String getName();

  public abstract Result calculateResult(Expression[] params, ExpressionContext context);
}

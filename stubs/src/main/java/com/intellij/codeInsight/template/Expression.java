// Stand-in for the host platform's Expression: computes the value of a template variable.
package com.intellij.codeInsight.template;

public abstract class Expression {
  public abstract Result calculateResult(ExpressionContext context);
}

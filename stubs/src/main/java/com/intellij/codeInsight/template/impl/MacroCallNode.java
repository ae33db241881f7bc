// Stand-in for the host platform's MacroCallNode: a template variable computed by a macro.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;

public class MacroCallNode extends Expression {
  private final Macro macro;

  public MacroCallNode(Macro macro) {
    this.macro = macro;
  }

  public Macro getMacro() {
    return macro;
  }

  @Override
  public Result calculateResult(ExpressionContext context) {
    return macro.calculateResult(new Expression[0], context);
  }
}

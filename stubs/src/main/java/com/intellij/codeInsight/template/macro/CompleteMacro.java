// Stand-in for the host platform's CompleteMacro: a variable filled by basic completion (left empty here).
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;

public class CompleteMacro extends Macro {
  @Override
  public String getName() {
    return "complete";
  }

  @Override
  public Result calculateResult(Expression[] params, ExpressionContext context) {
    return null;
  }
}

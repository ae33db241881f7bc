// Stand-in for the host platform's CompleteSmartMacro: a variable filled by smart completion (left empty here).
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;

public class CompleteSmartMacro extends Macro {
  @Override
  public String getName() {
    return "completeSmart";
  }

  @Override
  public Result calculateResult(Expression[] params, ExpressionContext context) {
    return null;
  }
}

// Stand-in for the host platform's ReformatCodeRunOptions: what a reformat run covers.
package com.intellij.codeInsight.actions;

public class ReformatCodeRunOptions {
  private TextRangeType processingScope;

  public ReformatCodeRunOptions(TextRangeType processingScope) {
    this.processingScope = processingScope;
  }

  public TextRangeType getTextRangeType() {
    return processingScope;
  }

  public ReformatCodeRunOptions setProcessingScope(TextRangeType processingScope) {
    this.processingScope = processingScope;
    return this;
  }
}

// Stand-in for the host platform's TextResult: a template variable's value that is plain text.
package com.intellij.codeInsight.template;

public final class TextResult implements Result {
  private final String text;

  public TextResult(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  @Override
  public String toString() {
    return text;
  }
}

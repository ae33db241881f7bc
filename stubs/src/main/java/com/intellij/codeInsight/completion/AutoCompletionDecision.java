// Stand-in for the host platform's AutoCompletionDecision: whether a single variant is inserted at once or shown.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public final class AutoCompletionDecision {
  public static final AutoCompletionDecision SHOW_LOOKUP = new AutoCompletionDecision(null);
  private final LookupElement element;

  private AutoCompletionDecision(LookupElement element) {
    this.element = element;
  }

  public static AutoCompletionDecision insertItem(LookupElement element) {
    return new AutoCompletionDecision(element);
  }

  public LookupElement getElement() {
    return element;
  }
}

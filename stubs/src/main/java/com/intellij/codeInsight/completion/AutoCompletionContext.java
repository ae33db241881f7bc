// Stand-in for the host platform's AutoCompletionContext: the only variants when completion might insert one at once.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public final class AutoCompletionContext {
  private final CompletionParameters parameters;
  private final LookupElement[] items;

  public AutoCompletionContext(CompletionParameters parameters, LookupElement[] items) {
    this.parameters = parameters;
    this.items = items;
  }

  public CompletionParameters getParameters() {
    return parameters;
  }

  public LookupElement[] getItems() {
    return items;
  }
}

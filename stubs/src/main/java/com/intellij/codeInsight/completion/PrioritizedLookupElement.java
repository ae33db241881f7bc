// Stand-in for the host platform's PrioritizedLookupElement: a completion variant with a priority (higher listed first).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;

public final class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
  private final double priority;

  private PrioritizedLookupElement(T delegate, double priority) {
    super(delegate);
    this.priority = priority;
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    return new PrioritizedLookupElement<>(element, priority);
  }

  public double getPriority() {
    return priority;
  }
}

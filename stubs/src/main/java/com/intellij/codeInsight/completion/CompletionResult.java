// Stand-in for the host platform's CompletionResult: a completion variant with the matcher and sorter it was added with.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public final class CompletionResult {
  private final LookupElement element;
  private final PrefixMatcher matcher;
  private final CompletionSorter sorter;

  private CompletionResult(LookupElement element, PrefixMatcher matcher, CompletionSorter sorter) {
    this.element = element;
    this.matcher = matcher;
    this.sorter = sorter;
  }

  /** The result, or null when the matcher rejects the element. */
  public static CompletionResult wrap(LookupElement element, PrefixMatcher matcher, CompletionSorter sorter) {
    return matcher.prefixMatches(element) ? new CompletionResult(element, matcher, sorter) : null;
  }

  public LookupElement getLookupElement() {
    return element;
  }

  public PrefixMatcher getPrefixMatcher() {
    return matcher;
  }

  public CompletionSorter getSorter() {
    return sorter;
  }

  @Override
  public String toString() {
    return element.toString();
  }
}

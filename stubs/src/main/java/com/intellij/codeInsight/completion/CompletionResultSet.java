// Stand-in for the host platform's CompletionResultSet: collects the completion variants the contributors add, filtered
// by its prefix matcher; derived sets (other matcher or sorter) add into the same list.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  /** What all sets of one completion share. */
  public static final class Collected {
    final List<CompletionResult> results = new ArrayList<>();
    final List<String> advertisements = new ArrayList<>();
    boolean stopped;

    public List<CompletionResult> getResults() {
      return results;
    }

    public List<String> getAdvertisements() {
      return advertisements;
    }

    public boolean isStopped() {
      return stopped;
    }
  }

  private final PrefixMatcher matcher;
  private final CompletionSorter sorter;
  private final Collected collected;

  public CompletionResultSet(PrefixMatcher matcher, CompletionSorter sorter, Collected collected) {
    this.matcher = matcher;
    this.sorter = sorter;
    this.collected = collected;
  }

  public PrefixMatcher getPrefixMatcher() {
    return matcher;
  }

  public Collected getCollected() {
    return collected;
  }

  public void addElement(LookupElement element) {
    CompletionResult result = CompletionResult.wrap(element, matcher, sorter);
    if (result != null) passResult(result);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public void passResult(CompletionResult result) {
    if (result != null) collected.results.add(result);
  }

  public CompletionResultSet withPrefixMatcher(PrefixMatcher matcher) {
    return new CompletionResultSet(matcher, sorter, collected);
  }

  public CompletionResultSet withPrefixMatcher(String prefix) {
    return withPrefixMatcher(matcher.cloneWithPrefix(prefix));
  }

  public CompletionResultSet withRelevanceSorter(CompletionSorter sorter) {
    return new CompletionResultSet(matcher, sorter, collected);
  }

  /**
   * This stub swaps in a PlainPrefixMatcher; the platform uses a case-insensitive camel-hump
   * matcher, so the variants it accepts can differ.
   */
  public CompletionResultSet caseInsensitive() {
    return withPrefixMatcher(new PlainPrefixMatcher(matcher.getPrefix()));
  }

  public void addLookupAdvertisement(String text) {
    collected.advertisements.add(text);
  }

  /** No contributor after this one adds variants. */
  public void stopHere() {
    collected.stopped = true;
  }

  public boolean isStopped() {
    return collected.stopped;
  }
}

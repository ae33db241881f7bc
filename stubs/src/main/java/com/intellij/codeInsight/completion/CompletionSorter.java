// Stand-in for the host platform's CompletionSorter: the weighers that order completion variants.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElementWeigher;

import java.util.ArrayList;
import java.util.List;

/**
 * defaultSorter ignores its parameters and matcher and gives an empty sorter, unlike the
 * platform's, which holds its standard weighers.
 */
public final class CompletionSorter {
  private final List<LookupElementWeigher> weighers;

  private CompletionSorter(List<LookupElementWeigher> weighers) {
    this.weighers = weighers;
  }

  public static CompletionSorter emptySorter() {
    return new CompletionSorter(List.of());
  }

  public static CompletionSorter defaultSorter(CompletionParameters parameters, PrefixMatcher matcher) {
    return emptySorter();
  }

  public CompletionSorter weigh(LookupElementWeigher weigher) {
    List<LookupElementWeigher> list = new ArrayList<>(weighers);
    list.add(weigher);
    return new CompletionSorter(List.copyOf(list));
  }

  public List<LookupElementWeigher> getWeighers() {
    return weighers;
  }
}

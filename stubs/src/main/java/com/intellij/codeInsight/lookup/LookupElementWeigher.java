// Stand-in for the host platform's LookupElementWeigher: orders completion variants by a weight (smaller first).
package com.intellij.codeInsight.lookup;

public abstract class LookupElementWeigher {
  private final String id;

  protected LookupElementWeigher(String id) {
    this.id = id;
  }

  public abstract Comparable weigh(LookupElement element);

  @Override
  public String toString() {
    return id;
  }
}

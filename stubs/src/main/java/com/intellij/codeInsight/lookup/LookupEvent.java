// Stand-in for the host platform's LookupEvent: the item chosen in a lookup.
package com.intellij.codeInsight.lookup;

public class LookupEvent {
  private final Lookup lookup;
  private final LookupElement item;

  public LookupEvent(Lookup lookup, LookupElement item) {
    this.lookup = lookup;
    this.item = item;
  }

  public Lookup getLookup() {
    return lookup;
  }

  public LookupElement getItem() {
    return item;
  }
}

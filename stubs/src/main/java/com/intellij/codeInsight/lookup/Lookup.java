// Stand-in for the host platform's Lookup: a shown list of completion variants; choosing one tells its listeners.
package com.intellij.codeInsight.lookup;

import java.util.ArrayList;
import java.util.List;

public class Lookup {
  private final List<LookupElement> items;
  private final List<LookupListener> listeners = new ArrayList<>();

  public Lookup(List<LookupElement> items) {
    this.items = items;
  }

  public List<LookupElement> getItems() {
    return items;
  }

  public void addLookupListener(LookupListener listener) {
    listeners.add(listener);
  }

  /** Chooses an item, as the user's pick does. */
  public void selectItem(LookupElement item) {
    for (LookupListener listener : List.copyOf(listeners)) listener.itemSelected(new LookupEvent(this, item));
  }
}

// Stand-in for the host platform's DomEvent: a change to the DOM; the element is the file element of the changed file.
package com.intellij.util.xml.events;

import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;

public class DomEvent {
  private final DomElement element;

  public DomEvent(@NotNull DomElement element) {
    this.element = element;
  }

  public @NotNull DomElement getElement() {
    return element;
  }

  @Override
  public String toString() {
    return "DomEvent(" + element + ")";
  }
}

// Stand-in for the host platform's AtomicBooleanProperty: an observable boolean.
package com.intellij.openapi.observable.properties;

public class AtomicBooleanProperty extends AtomicProperty<Boolean> {
  public AtomicBooleanProperty(boolean initial) {
    super(initial);
  }
}

// Stand-in for the host platform's Symbol: something code refers to (an id, a file), kept through a pointer.
package com.intellij.model;

public interface Symbol {
  Pointer<? extends Symbol> createPointer();

  /** Whether this symbol and the other stand for the same thing. */
  default boolean isEquivalentTo(Symbol symbol) {
    return equals(symbol);
  }
}

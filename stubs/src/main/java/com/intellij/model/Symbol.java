// Stand-in for the host platform's Symbol: something code refers to (an id, a file), kept through a pointer.
package com.intellij.model;

public interface Symbol {
  Pointer<? extends Symbol> createPointer();
}

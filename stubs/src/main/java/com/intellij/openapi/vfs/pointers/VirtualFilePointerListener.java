// Stand-in for the host platform's VirtualFilePointerListener: hears that pointed files changed.
package com.intellij.openapi.vfs.pointers;

public interface VirtualFilePointerListener {
  default void beforeValidityChanged(VirtualFilePointer[] pointers) {
  }

  default void validityChanged(VirtualFilePointer[] pointers) {
  }
}

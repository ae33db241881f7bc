// Stand-in for the host platform's KeyDescriptor: externalizes index keys and compares them.
package com.intellij.util.io;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
  default int getHashCode(T value) {
    return value.hashCode();
  }

  default boolean isEqual(T val1, T val2) {
    return val1.equals(val2);
  }
}

// Stand-in for the host platform's MutableGenericValue: a generic value that can be written.
package com.intellij.util.xml;

public interface MutableGenericValue<T> extends GenericValue<T> {
  void setStringValue(String value);

  void setValue(T value);
}

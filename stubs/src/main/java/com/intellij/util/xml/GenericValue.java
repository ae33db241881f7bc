// Stand-in for the host platform's GenericValue: a value read as text and as a converted object.
package com.intellij.util.xml;

import org.jetbrains.annotations.Nullable;

public interface GenericValue<T> {
  @Nullable String getStringValue();

  @Nullable T getValue();
}

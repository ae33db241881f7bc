// Stand-in for the host platform's Converter: turns the XML text of a DOM value into an object and back.
package com.intellij.util.xml;

import org.jetbrains.annotations.Nullable;

public abstract class Converter<T> {
  public abstract @Nullable T fromString(@Nullable String s, ConvertContext context);

  public abstract @Nullable String toString(@Nullable T t, ConvertContext context);

  /** The message shown when the text does not convert; null keeps quiet. */
  public @Nullable String getErrorMessage(@Nullable String s, ConvertContext context) {
    return "Cannot convert '" + s + "'";
  }
}

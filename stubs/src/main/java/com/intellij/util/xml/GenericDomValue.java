// Stand-in for the host platform's GenericDomValue: the text of a tag or attribute, converted by its converter.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GenericDomValue<T> extends DomElement, MutableGenericValue<T> {
  /** The converter declared by {@link Convert} on the getter, or the one for the value type. */
  @NotNull Converter<T> getConverter();

  /** The text as written in the XML, without trimming. */
  @Nullable String getRawText();
}

// Stand-in for the host platform's WrappingConverter: picks the converter for each DOM value at read time.
package com.intellij.util.xml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WrappingConverter extends Converter<Object> {
  public abstract @Nullable Converter getConverter(@NotNull GenericDomValue domElement);

  @Override
  public Object fromString(@Nullable String s, ConvertContext context) {
    Converter converter = converterFor(context);
    return converter == null ? s : converter.fromString(s, context);
  }

  @Override
  @SuppressWarnings("unchecked")
  public String toString(@Nullable Object t, ConvertContext context) {
    Converter converter = converterFor(context);
    return converter == null ? (t == null ? null : String.valueOf(t)) : converter.toString(t, context);
  }

  private Converter converterFor(ConvertContext context) {
    DomElement element = context.getInvocationElement();
    return element instanceof GenericDomValue<?> value ? getConverter(value) : null;
  }
}

// Stand-in for the host's ConvertContextFactory: the conversion context of a DOM value.
package com.intellij.util.xml.impl;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;

public final class ConvertContextFactory {
  private ConvertContextFactory() {
  }

  public static ConvertContext createConvertContext(DomElement element) {
    DomInvocationHandler handler = DomInvocationHandler.of(element);
    if (handler == null) throw new IllegalArgumentException("Not a DOM element made by the DOM manager: " + element);
    return new DomInvocationHandler.ConvertContextImpl(handler);
  }
}

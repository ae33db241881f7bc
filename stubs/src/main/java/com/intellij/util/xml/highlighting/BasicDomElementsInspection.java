// Stand-in for the host platform's BasicDomElementsInspection: a DOM inspection whose default check reports values that do not convert and missing required children.
package com.intellij.util.xml.highlighting;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericDomValue;
import org.jetbrains.annotations.NotNull;

public abstract class BasicDomElementsInspection<T extends DomElement> extends DomElementsInspection<T> {
  public BasicDomElementsInspection(@NotNull Class<? extends T> domClass, Class<?>... additionalClasses) {
    super(domClass, additionalClasses);
  }

  /** Whether the default check looks for values that do not convert. */
  protected boolean shouldCheckResolveProblems(GenericDomValue<?> value) {
    return true;
  }

  @Override
  protected void checkDomElement(DomElement element, DomElementAnnotationHolder holder, DomHighlightingHelper helper) {
    if (element instanceof GenericDomValue<?> value && shouldCheckResolveProblems(value)) helper.checkResolveProblems(value, holder);
    helper.checkRequired(element, holder);
  }
}

// Stand-in for the host platform's DomHighlightingHelper: the standard DOM checks (values that do not convert, required children).
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.Required;
import com.intellij.util.xml.ResolvingConverter;
import com.intellij.util.xml.WrappingConverter;
import com.intellij.util.xml.impl.ConvertContextFactory;
import com.intellij.util.xml.impl.DomInvocationHandler;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class DomHighlightingHelper {
  /**
   * A value whose text is there but does not convert (its converter gives null) is a problem with the converter's error
   * message and, for a resolving converter, its quick fixes. A converter that gives no message reports nothing.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public @NotNull List<DomElementProblemDescriptor> checkResolveProblems(GenericDomValue<?> value, DomElementAnnotationHolder holder) {
    List<DomElementProblemDescriptor> result = new ArrayList<>();
    if (value == null || value.getXmlElement() == null) return result;
    String text = value.getStringValue();
    if (text == null) return result;
    Converter converter = value.getConverter();
    if (converter instanceof WrappingConverter wrapping) converter = wrapping.getConverter(value);
    if (converter == null) return result;
    ConvertContext context = ConvertContextFactory.createConvertContext(value);
    if (converter.fromString(text, context) != null) return result;
    String message = converter.getErrorMessage(text, context);
    if (message == null) return result;
    LocalQuickFix[] fixes = converter instanceof ResolvingConverter<?> resolving ? resolving.getQuickFixes(context) : null;
    result.add(holder.createProblem(value, HighlightSeverity.ERROR, message, fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes));
    return result;
  }

  /** Attributes and sub-tags marked {@link Required} that are missing (or empty) in the element's XML. */
  public @NotNull List<DomElementProblemDescriptor> checkRequired(DomElement element, DomElementAnnotationHolder holder) {
    List<DomElementProblemDescriptor> result = new ArrayList<>();
    if (element.getXmlElement() == null) return result;
    for (DomElement child : DomInvocationHandler.childElements(element)) {
      Required required = child.getAnnotation(Required.class);
      if (required == null || !required.value()) continue;
      if (!child.exists()) {
        result.add(holder.createProblem(element, HighlightSeverity.ERROR, "'" + child.getXmlElementName() + "' must be specified"));
      }
      else if (required.nonEmpty() && child instanceof GenericDomValue<?> value
               && (value.getStringValue() == null || value.getStringValue().isBlank())) {
        result.add(holder.createProblem(child, HighlightSeverity.ERROR, "Value must not be empty"));
      }
    }
    return result;
  }
}

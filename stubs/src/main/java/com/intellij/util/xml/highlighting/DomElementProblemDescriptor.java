// Stand-in for the host platform's DomElementProblemDescriptor: a problem reported on a DOM element.
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DomElementProblemDescriptor {
  @NotNull DomElement getDomElement();

  @NotNull HighlightSeverity getHighlightSeverity();

  @NotNull String getDescriptionTemplate();

  LocalQuickFix @NotNull [] getFixes();

  /** The range within the XML of the element (for an attribute, within its value element); null for all of it. */
  @Nullable TextRange getTextRange();

  /** Marks the whole XML element rather than its name; returns this descriptor. */
  DomElementProblemDescriptor highlightWholeElement();
}

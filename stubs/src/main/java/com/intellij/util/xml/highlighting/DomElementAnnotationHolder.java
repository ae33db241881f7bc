// Stand-in for the host platform's DomElementAnnotationHolder: collects the problems a DOM inspection reports.
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Unlike the platform interface, this one has no isOnTheFly or createResolveProblem methods.
 */
public interface DomElementAnnotationHolder extends Iterable<DomElementProblemDescriptor> {
  /** An error on the element. */
  @NotNull DomElementProblemDescriptor createProblem(@NotNull DomElement element, String message, LocalQuickFix... fixes);

  @NotNull DomElementProblemDescriptor createProblem(@NotNull DomElement element, HighlightSeverity severity, String message,
                                                     LocalQuickFix... fixes);

  @NotNull DomElementProblemDescriptor createProblem(@NotNull DomElement element, HighlightSeverity severity, String message,
                                                     TextRange textRange, LocalQuickFix... fixes);

  @NotNull List<DomElementProblemDescriptor> getProblems();

  int getSize();
}

// Stand-in for the host's DomElementAnnotationHolderImpl: the list of problems reported during one DOM inspection run.
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.xml.DomElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DomElementAnnotationHolderImpl implements DomElementAnnotationHolder {
  private final List<DomElementProblemDescriptor> problems = new ArrayList<>();

  @Override
  public @NotNull DomElementProblemDescriptor createProblem(@NotNull DomElement element, String message, LocalQuickFix... fixes) {
    return createProblem(element, HighlightSeverity.ERROR, message, null, fixes);
  }

  @Override
  public @NotNull DomElementProblemDescriptor createProblem(@NotNull DomElement element, HighlightSeverity severity, String message,
                                                            LocalQuickFix... fixes) {
    return createProblem(element, severity, message, null, fixes);
  }

  @Override
  public @NotNull DomElementProblemDescriptor createProblem(@NotNull DomElement element, HighlightSeverity severity, String message,
                                                            TextRange textRange, LocalQuickFix... fixes) {
    LocalQuickFix[] present = fixes == null ? LocalQuickFix.EMPTY_ARRAY
                                            : java.util.Arrays.stream(fixes).filter(Objects::nonNull).toArray(LocalQuickFix[]::new);
    Problem problem = new Problem(element, severity == null ? HighlightSeverity.ERROR : severity, message == null ? "" : message,
                                  present, textRange);
    problems.add(problem);
    return problem;
  }

  @Override
  public @NotNull List<DomElementProblemDescriptor> getProblems() {
    return problems;
  }

  @Override
  public int getSize() {
    return problems.size();
  }

  @Override
  public @NotNull Iterator<DomElementProblemDescriptor> iterator() {
    return problems.iterator();
  }

  private static final class Problem implements DomElementProblemDescriptor {
    private final DomElement element;
    private final HighlightSeverity severity;
    private final String message;
    private final LocalQuickFix[] fixes;
    private final TextRange range;

    Problem(DomElement element, HighlightSeverity severity, String message, LocalQuickFix[] fixes, TextRange range) {
      this.element = element;
      this.severity = severity;
      this.message = message;
      this.fixes = fixes;
      this.range = range;
    }

    @Override
    public @NotNull DomElement getDomElement() {
      return element;
    }

    @Override
    public @NotNull HighlightSeverity getHighlightSeverity() {
      return severity;
    }

    @Override
    public @NotNull String getDescriptionTemplate() {
      return message;
    }

    @Override
    public LocalQuickFix @NotNull [] getFixes() {
      return fixes;
    }

    @Override
    public TextRange getTextRange() {
      return range;
    }

    @Override
    public DomElementProblemDescriptor highlightWholeElement() {
      // Returns this descriptor unchanged and keeps no flag, whereas the platform descriptor
      // records that the whole element is to be highlighted.
      return this;
    }

    @Override
    public String toString() {
      return severity + ": " + message + " at " + element;
    }
  }
}

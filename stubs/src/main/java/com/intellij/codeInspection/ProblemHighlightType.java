// Stand-in for the host platform's ProblemHighlightType: how a reported problem is shown.
package com.intellij.codeInspection;

public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING, GENERIC_ERROR, ERROR, WARNING, WEAK_WARNING, INFORMATION
}

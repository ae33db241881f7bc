// Stand-in for the host platform's StringValidator: checks an entry typed into an options pane's string list.
package com.intellij.codeInspection.options;

import com.intellij.openapi.project.Project;

public interface StringValidator {
  String validatorId();

  /** The error for the entry, or null when it is fine. */
  String getErrorMessage(Project project, String string);
}

// Stand-in for the host platform's RefactoringBundle: the messages of refactorings.
package com.intellij.refactoring;

import java.text.MessageFormat;
import java.util.Map;

public final class RefactoringBundle {
  /**
   * Only these seven keys have text; any other key comes back as is, parameters ignored.
   */
  private static final Map<String, String> MESSAGES = Map.of(
    "error.title", "Error",
    "usageView.need.reRun", "Cannot perform the refactoring operation.\nThere were changes in code after usages have been found.\nPlease perform usage search again.",
    "usageView.doAction", "&Do Refactor",
    "attempting.to.delete.targets.node.text", "Attempting to delete",
    "safe.delete.conflict.title", "Usages Detected",
    "occurrences.found.in.comments.strings.and.non.java.files", "Occurrences found in comments, strings and non-code files",
    "usageView.usagesText", "usages");

  private RefactoringBundle() {
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }
}

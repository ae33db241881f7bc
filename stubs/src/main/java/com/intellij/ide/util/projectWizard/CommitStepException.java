// Stand-in for the host platform's CommitStepException: a wizard page that cannot be committed.
package com.intellij.ide.util.projectWizard;

public class CommitStepException extends Exception {
  public CommitStepException(String message) {
    super(message);
  }
}

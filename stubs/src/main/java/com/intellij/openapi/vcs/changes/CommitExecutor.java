// Stand-in for the host platform's CommitExecutor: a way of committing (commit, commit and push ...).
package com.intellij.openapi.vcs.changes;

public interface CommitExecutor {
  String getActionText();
}

// Stand-in for the host platform's VcsRevisionDescription: a revision's number, date, author and message.
package com.intellij.openapi.vcs.history;

import java.util.Date;

public interface VcsRevisionDescription {
  String getRevisionNumber();

  Date getRevisionDate();

  String getAuthor();

  String getCommitMessage();
}

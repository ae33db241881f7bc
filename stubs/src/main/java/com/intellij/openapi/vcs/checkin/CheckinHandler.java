// Stand-in for the host platform's CheckinHandler: takes part in a commit and may stop it before it happens.
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.vcs.changes.CommitExecutor;
import com.intellij.util.PairConsumer;

public abstract class CheckinHandler {
  /** What a handler decides before the commit. */
  public enum ReturnResult {
    COMMIT, CANCEL, CLOSE_WINDOW
  }

  /** Asked before the commit; COMMIT lets it go ahead. */
  public ReturnResult beforeCheckin(CommitExecutor executor, PairConsumer<Object, Object> additionalDataConsumer) {
    return ReturnResult.COMMIT;
  }

  public void checkinSuccessful() {
  }

  public void checkinFailed(java.util.List<? extends Exception> exception) {
  }
}

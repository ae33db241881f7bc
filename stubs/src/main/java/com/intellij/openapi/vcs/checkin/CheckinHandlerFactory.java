// Stand-in for the host platform's CheckinHandlerFactory: makes the plug-in's check-in handler for each commit (registered as <checkinHandlerFactory>).
package com.intellij.openapi.vcs.checkin;

import com.intellij.openapi.vcs.CheckinProjectPanel;
import com.intellij.openapi.vcs.changes.CommitContext;

public abstract class CheckinHandlerFactory {
  public static final String EP_NAME = "com.intellij.checkinHandlerFactory";

  public abstract CheckinHandler createHandler(CheckinProjectPanel panel, CommitContext commitContext);
}

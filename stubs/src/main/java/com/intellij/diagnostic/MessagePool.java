// Stand-in for the host platform's MessagePool: the errors logged in this session, which the host's error dialog lists
// and offers for reporting.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.IdeaLoggingEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessagePool {
  private static final MessagePool INSTANCE = new MessagePool();

  private final List<IdeaLoggingEvent> errors = new CopyOnWriteArrayList<>();

  public static MessagePool getInstance() {
    return INSTANCE;
  }

  public void addIdeFatalMessage(IdeaLoggingEvent event) {
    errors.add(event);
  }

  /** The logged errors, oldest first. */
  public List<IdeaLoggingEvent> getFatalErrors() {
    return List.copyOf(errors);
  }
}

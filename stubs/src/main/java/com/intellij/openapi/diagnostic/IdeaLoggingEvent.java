// Stand-in for the host platform's IdeaLoggingEvent: a logged error offered for reporting.
package com.intellij.openapi.diagnostic;

import java.io.PrintWriter;
import java.io.StringWriter;

public class IdeaLoggingEvent {
  private final String message;
  private final Throwable throwable;

  public IdeaLoggingEvent(String message, Throwable throwable) {
    this.message = message;
    this.throwable = throwable;
  }

  public String getMessage() {
    return message;
  }

  public Throwable getThrowable() {
    return throwable;
  }

  public String getThrowableText() {
    if (throwable == null) return "";
    StringWriter writer = new StringWriter();
    throwable.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}

// Stand-in for the host platform's Logger: writes log lines to stderr and, as the host does, to idea.log in the log folder
// (log/ of the settings folder); debug and trace only when switched on.
package com.intellij.openapi.diagnostic;

public abstract class Logger {
  /** Debug output is on when the system property {@code stub.log.debug} is set. */
  private static final boolean DEBUG = Boolean.getBoolean("stub.log.debug");

  public static Logger getInstance(String category) {
    return new Logger() {
      @Override
      protected String category() {
        return category;
      }
    };
  }

  public static Logger getInstance(Class<?> cl) {
    return getInstance("#" + cl.getName());
  }

  protected abstract String category();

  private void log(String level, String message, Throwable t) {
    java.io.StringWriter line = new java.io.StringWriter();
    line.write(level + " - " + category() + " - " + message + System.lineSeparator());
    if (t != null) t.printStackTrace(new java.io.PrintWriter(line, true));
    synchronized (System.err) {
      System.err.print(line);
      try {
        java.nio.file.Path log = java.nio.file.Path.of(com.intellij.openapi.application.PathManager.getLogPath(), "idea.log");
        java.nio.file.Files.writeString(log, java.time.LocalDateTime.now() + " " + line, java.nio.file.StandardOpenOption.CREATE,
                                        java.nio.file.StandardOpenOption.APPEND);
      }
      catch (java.io.IOException e) {
        System.err.println("Cannot write the log: " + e);
      }
    }
    // An error goes to the host's list of errors, with the stack of where it was logged when it names no throwable.
    if (level.equals("ERROR")) com.intellij.diagnostic.MessagePool.getInstance().addIdeFatalMessage(new IdeaLoggingEvent(message, t != null ? t : new Throwable(message)));
  }

  public boolean isDebugEnabled() {
    return DEBUG;
  }

  public boolean isTraceEnabled() {
    return DEBUG;
  }

  public void debug(String message) {
    if (DEBUG) log("DEBUG", message, null);
  }

  public void debug(Throwable t) {
    if (DEBUG) log("DEBUG", String.valueOf(t), t);
  }

  public void debug(String message, Throwable t) {
    if (DEBUG) log("DEBUG", message, t);
  }

  public void debug(String message, Object... details) {
    if (!DEBUG) return;
    StringBuilder sb = new StringBuilder(message);
    for (Object detail : details) sb.append(detail);
    log("DEBUG", sb.toString(), null);
  }

  public void trace(String message) {
    if (DEBUG) log("TRACE", message, null);
  }

  public void trace(Throwable t) {
    if (DEBUG) log("TRACE", String.valueOf(t), t);
  }

  public void info(String message) {
    log("INFO", message, null);
  }

  public void info(Throwable t) {
    log("INFO", String.valueOf(t), t);
  }

  public void info(String message, Throwable t) {
    log("INFO", message, t);
  }

  public void warn(String message) {
    log("WARN", message, null);
  }

  public void warn(Throwable t) {
    log("WARN", String.valueOf(t), t);
  }

  public void warn(String message, Throwable t) {
    log("WARN", message, t);
  }

  public void error(String message) {
    log("ERROR", message, null);
  }

  /** Logs the message the supplier makes, as an error. */
  public void error(java.util.function.Supplier<String> message) {
    error(message.get());
  }

  public void error(Throwable t) {
    log("ERROR", String.valueOf(t), t);
  }

  public void error(String message, Throwable t) {
    log("ERROR", message, t);
  }

  public void error(String message, Throwable t, String... details) {
    log("ERROR", message + (details.length == 0 ? "" : " " + String.join("\n", details)), t);
  }

  public void error(String message, String... details) {
    log("ERROR", message + (details.length == 0 ? "" : " " + String.join("\n", details)), null);
  }

  public void assertTrue(boolean value, String message) {
    if (!value) error("Assertion failed: " + message);
  }

  public void assertTrue(boolean value) {
    if (!value) error("Assertion failed");
  }
}

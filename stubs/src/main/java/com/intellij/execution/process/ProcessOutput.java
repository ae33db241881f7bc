// Stand-in for the host platform's ProcessOutput: what a finished process printed and its exit code.
package com.intellij.execution.process;

public class ProcessOutput {
  private final StringBuilder stdout = new StringBuilder();
  private final StringBuilder stderr = new StringBuilder();
  private Integer exitCode;
  private boolean timeout;
  private boolean cancelled;

  public ProcessOutput() {
  }

  public ProcessOutput(int exitCode) {
    this.exitCode = exitCode;
  }

  public synchronized void appendStdout(String text) {
    stdout.append(text);
  }

  public synchronized void appendStderr(String text) {
    stderr.append(text);
  }

  public synchronized String getStdout() {
    return stdout.toString();
  }

  public synchronized String getStderr() {
    return stderr.toString();
  }

  /**
   * Keeps empty lines, so "a\n\nb" gives three lines; the platform's getStdoutLines() drops empty
   * lines by default.
   */
  public java.util.List<String> getStdoutLines() {
    return getStdout().lines().toList();
  }

  public java.util.List<String> getStderrLines() {
    return getStderr().lines().toList();
  }

  public void setExitCode(int exitCode) {
    this.exitCode = exitCode;
  }

  public int getExitCode() {
    return exitCode == null ? -1 : exitCode;
  }

  public boolean isExitCodeSet() {
    return exitCode != null;
  }

  public void setTimeout() {
    timeout = true;
  }

  public boolean isTimeout() {
    return timeout;
  }

  public void setCancelled() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}

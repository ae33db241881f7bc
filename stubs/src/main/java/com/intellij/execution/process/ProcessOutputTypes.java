// Stand-in for the host platform's ProcessOutputTypes: the kinds of text a process handler reports.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
  private ProcessOutputTypes() {
  }

  public static final Key<Object> STDOUT = new Key<>("stdout");
  public static final Key<Object> STDERR = new Key<>("stderr");
  /** Messages of the run machinery itself (start, exit code). */
  public static final Key<Object> SYSTEM = new Key<>("system");
}

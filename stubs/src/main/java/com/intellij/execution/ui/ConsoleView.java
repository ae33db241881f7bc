// Stand-in for the host platform's ConsoleView: where a run prints its text and links.
package com.intellij.execution.ui;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessHandler;

public interface ConsoleView extends ExecutionConsole {
  void print(String text, ConsoleViewContentType contentType);

  void printHyperlink(String hyperlinkText, HyperlinkInfo info);

  void clear();

  /** Prints what the process prints, from now on. */
  void attachToProcess(ProcessHandler processHandler);

  boolean isOutputPaused();

  void setOutputPaused(boolean value);

  int getContentSize();
}

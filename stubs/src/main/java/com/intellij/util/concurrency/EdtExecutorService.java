// Stand-in for the host platform's EdtExecutorService: an executor that runs tasks on the UI thread.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

import java.util.concurrent.Executor;

public final class EdtExecutorService implements Executor {
  private static final EdtExecutorService INSTANCE = new EdtExecutorService();

  public static EdtExecutorService getInstance() {
    return INSTANCE;
  }

  @Override
  public void execute(Runnable command) {
    ApplicationManager.getApplication().invokeLater(command);
  }
}

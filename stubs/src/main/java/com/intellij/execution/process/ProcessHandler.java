// Stand-in for the host platform's ProcessHandler: a running process as the run machinery sees it; tells listeners what it prints and when it ends.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> listeners = new CopyOnWriteArrayList<>();
  private final CountDownLatch finished = new CountDownLatch(1);
  private volatile boolean started;
  private volatile boolean terminating;
  private volatile boolean terminated;
  private volatile Integer exitCode;

  public void addProcessListener(ProcessListener listener) {
    listeners.add(listener);
  }

  public void addProcessListener(ProcessListener listener, com.intellij.openapi.Disposable parentDisposable) {
    listeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  public void removeProcessListener(ProcessListener listener) {
    listeners.remove(listener);
  }

  /** Tells the listeners that the process has started; output is reported from here on. */
  public void startNotify() {
    if (started) return;
    started = true;
    ProcessEvent event = new ProcessEvent(this);
    for (ProcessListener listener : listeners) listener.startNotified(event);
  }

  public boolean isStartNotified() {
    return started;
  }

  public void notifyTextAvailable(String text, Key outputType) {
    ProcessEvent event = new ProcessEvent(this, text);
    for (ProcessListener listener : listeners) listener.onTextAvailable(event, outputType);
  }

  /** Called by subclasses once the process has ended. */
  protected void notifyProcessTerminated(int exitCode) {
    if (terminated) return;
    ProcessEvent willTerminate = new ProcessEvent(this, exitCode);
    for (ProcessListener listener : listeners) listener.processWillTerminate(willTerminate, false);
    this.exitCode = exitCode;
    terminated = true;
    ProcessEvent event = new ProcessEvent(this, exitCode);
    for (ProcessListener listener : listeners) listener.processTerminated(event);
    finished.countDown();
  }

  /** Called by subclasses when the handler lets go of a process that keeps running. */
  protected void notifyProcessDetached() {
    notifyProcessTerminated(0);
  }

  public void destroyProcess() {
    if (terminated || terminating) return;
    terminating = true;
    destroyProcessImpl();
  }

  public void detachProcess() {
    if (terminated || terminating) return;
    terminating = true;
    detachProcessImpl();
  }

  public boolean isProcessTerminated() {
    return terminated;
  }

  public boolean isProcessTerminating() {
    return terminating && !terminated;
  }

  /** The exit code once the process has ended, null before. */
  public Integer getExitCode() {
    return exitCode;
  }

  public boolean waitFor() {
    try {
      finished.await();
      return true;
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return finished.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean isSilentlyDestroyOnClose() {
    return false;
  }

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  /** The stream the process reads its input from, or null. */
  public abstract OutputStream getProcessInput();
}

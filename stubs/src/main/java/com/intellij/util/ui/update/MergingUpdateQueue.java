// Stand-in for the host platform's MergingUpdateQueue: collects tasks for a short time, merges equal ones and runs the rest on the UI thread.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import java.util.ArrayList;
import java.util.List;

public class MergingUpdateQueue implements Disposable {
  private final String name;
  private final List<Update> pending = new ArrayList<>();
  /** The number of the work in flight while updates are queued. */
  private long work;
  private final Timer timer;
  private volatile boolean disposed;

  public MergingUpdateQueue(String name, int mergingTimeSpan, boolean isActive, JComponent modalityStateComponent, Disposable parent) {
    this.name = name;
    this.timer = new Timer(mergingTimeSpan, e -> flush());
    this.timer.setRepeats(false);
    if (parent != null) Disposer.register(parent, this);
  }

  public void queue(Update update) {
    if (disposed) return;
    synchronized (pending) {
      for (Update p : pending) {
        if (p.canEat(update)) return;
      }
      // Queued updates are work in flight until they have run.
      if (pending.isEmpty()) work = host.Work.begin();
      pending.removeIf(p -> update.canEat(p) || p.equals(update));
      pending.add(update);
    }
    SwingUtilities.invokeLater(timer::restart);
  }

  /** Runs the queued tasks that are not expired. */
  public void flush() {
    List<Update> toRun;
    long done;
    synchronized (pending) {
      toRun = new ArrayList<>(pending);
      pending.clear();
      done = work;
    }
    try {
      for (Update update : toRun) {
        if (!disposed && !update.isExpired()) update.run();
      }
    }
    finally {
      if (!toRun.isEmpty()) host.Work.end(done);
    }
  }

  @Override
  public void dispose() {
    disposed = true;
    timer.stop();
    synchronized (pending) {
      pending.forEach(Update::setDisposed);
      if (!pending.isEmpty()) host.Work.end(work);
      pending.clear();
    }
  }

  @Override
  public String toString() {
    return "MergingUpdateQueue(" + name + ")";
  }
}

// Stand-in for the host's tracking of background activity: counts the work in flight (tasks of the application pool,
// which also runs the coroutines of the host's scopes and helpers, of invokers and of merging queues; a task scheduled for
// later, like a coroutine in delay, counts once it is due) and waits, as a user waits for the IDE to settle, until it is
// done and the UI queue is empty.
package host;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import javax.swing.JDialog;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Work {
  private static final AtomicInteger inFlight = new AtomicInteger();
  /** The application pool: each task counts from when it is handed over until it ends. */
  static final ExecutorService POOL = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>(), r -> {
    Thread thread = new Thread(r, "Pooled thread");
    thread.setDaemon(true);
    return thread;
  }) {
    @Override
    public void execute(Runnable task) {
      Work.execute(super::execute, task);
    }
  };
  /** The dispatcher of the host's coroutine scopes and background helpers: the application pool. */
  public static final CoroutineDispatcher DISPATCHER = ExecutorsKt.from(POOL);

  private Work() {
  }

  public static void begin() {
    inFlight.incrementAndGet();
  }

  public static void end() {
    inFlight.decrementAndGet();
  }

  /** Hands the task to the executor, counted as in flight until it ends. */
  public static void execute(Executor executor, Runnable task) {
    begin();
    try {
      executor.execute(() -> {
        try {
          task.run();
        }
        finally {
          end();
        }
      });
    }
    catch (RuntimeException e) {
      end();
      throw e;
    }
  }

  /**
   * Waits up to {@code millis} until the UI thread has run what was posted to it and its queue is empty, and no work is
   * in flight or a modal dialog or a popup is showing; false when the time ran out first.
   */
  public static boolean awaitQuiet(long millis) {
    long end = System.currentTimeMillis() + millis;
    try {
      while (true) {
        boolean[] settled = new boolean[1];
        CountDownLatch flushed = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
          settled[0] = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null && (inFlight.get() == 0 || answerShown());
          flushed.countDown();
        });
        if (!flushed.await(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) return false;
        if (settled[0]) return true;
        if (System.currentTimeMillis() > end) return false;
        Thread.sleep(10);
      }
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /** Whether a modal dialog or a popup waits for the user (on the UI thread). */
  private static boolean answerShown() {
    for (Window window : Window.getWindows()) {
      if (window.isShowing() && (window instanceof JDialog dialog && dialog.isModal() || window instanceof JWindow)) return true;
    }
    return false;
  }
}

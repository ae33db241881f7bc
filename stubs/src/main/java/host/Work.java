// Stand-in for the host's tracking of background activity: counts the work in flight (tasks of the application pool,
// which also runs the coroutines of the host's scopes and helpers, of invokers and of merging queues; a task scheduled for
// later, like a coroutine in delay, counts once it is due; threads the plug-in starts itself during a gesture) and waits,
// as a user waits for the IDE to settle, until it is done and the UI queue is empty.
package host;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import javax.swing.JDialog;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class Work {
  private static final AtomicLong sequence = new AtomicLong();
  /** The work in flight, each piece by the number it was begun under. */
  private static final Set<Long> inFlight = ConcurrentHashMap.newKeySet();
  /** The threads that run pieces of the work in flight (a piece not yet running has none). */
  private static final Map<Long, Thread> runners = new ConcurrentHashMap<>();
  /** What stood when the user's last gesture began: the last work number and the live threads. */
  private static volatile long gestureStart;
  private static volatile Set<Thread> threadsBefore = Set.of();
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

  /** Counts a piece of work as in flight; returns its number, for {@link #end}. */
  public static long begin() {
    long number = sequence.incrementAndGet();
    inFlight.add(number);
    return number;
  }

  public static void end(long number) {
    inFlight.remove(number);
  }

  /**
   * A user's gesture begins: what runs from now on is its doing. While a dialog or popup asks, work begun before it, or
   * work that waits (on the user's answer), is not waited for.
   */
  public static void gesture() {
    gestureStart = sequence.get();
    Set<Thread> live = Collections.newSetFromMap(new IdentityHashMap<>());
    live.addAll(Arrays.asList(liveThreads()));
    threadsBefore = live;
  }

  /** Hands the task to the executor, counted as in flight until it ends. */
  public static void execute(Executor executor, Runnable task) {
    long number = begin();
    try {
      executor.execute(() -> {
        runners.put(number, Thread.currentThread());
        try {
          task.run();
        }
        finally {
          runners.remove(number);
          end(number);
        }
      });
    }
    catch (RuntimeException e) {
      end(number);
      throw e;
    }
  }

  /**
   * Waits up to {@code millis} until the UI thread has run what was posted to it and its queue is empty, and no work is
   * in flight, or a modal dialog or popup asks and none of the work the gesture began is at work; false when the time ran
   * out first.
   */
  public static boolean awaitQuiet(long millis) {
    long end = System.currentTimeMillis() + millis;
    try {
      while (true) {
        boolean[] settled = new boolean[1];
        CountDownLatch flushed = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
          boolean atWork = startedThreadRuns() || inFlight.stream().anyMatch(number -> number > gestureStart && atWork(runners.get(number)));
          settled[0] = Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() == null
                       && !atWork && (inFlight.isEmpty() || answerShown());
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
    return Arrays.stream(Window.getWindows()).anyMatch(Work::asks);
  }

  private static boolean asks(Window window) {
    return window.isShowing() && (window instanceof JDialog dialog && dialog.isModal() || window instanceof JWindow);
  }

  /** Whether a thread (none: a piece not yet running) is at work, not waiting (on the UI thread or a user's answer). */
  private static boolean atWork(Thread thread) {
    return thread == null || thread.getState() != Thread.State.WAITING && thread.getState() != Thread.State.TIMED_WAITING;
  }

  /**
   * Whether a thread started since the gesture began is at work (the UI thread that asks aside): the host's own threads
   * are daemons, a thread the plug-in starts from the UI thread is not; one that waits (on the UI thread, say) is not at
   * work.
   */
  private static boolean startedThreadRuns() {
    for (Thread thread : liveThreads()) {
      if (thread != null && thread != Thread.currentThread() && !thread.isDaemon() && !threadsBefore.contains(thread) && thread.isAlive()
          && atWork(thread)) return true;
    }
    return false;
  }

  private static Thread[] liveThreads() {
    ThreadGroup root = Thread.currentThread().getThreadGroup();
    while (root.getParent() != null) root = root.getParent();
    Thread[] threads = new Thread[root.activeCount() + 16];
    root.enumerate(threads, true);
    return threads;
  }
}

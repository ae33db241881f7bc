// Stand-in for the host's application: runs read and write actions under one lock, UI work on the Swing event thread,
// pooled work on an executor.
package host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationListener;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Read and write actions share one ReentrantReadWriteLock, and the event thread counts as having
 * read access without taking it. Unlike the IntelliJ Platform's application, every modality state
 * is ignored, so each invokeLater runs in plain SwingUtilities.invokeLater order.
 */
public final class HostApplication extends ComponentContainer implements Application {
  private static volatile HostApplication instance;

  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private final List<ApplicationListener> applicationListeners = new CopyOnWriteArrayList<>();

  private HostApplication() {
    super(null);
  }

  public static HostApplication getInstance() {
    if (instance == null) {
      synchronized (HostApplication.class) {
        if (instance == null) instance = new HostApplication();
      }
    }
    return instance;
  }

  public ExecutorService getPool() {
    return Work.POOL;
  }

  @Override
  protected String level() {
    return "application";
  }

  @Override
  protected Service.Level serviceLevel() {
    return Service.Level.APP;
  }

  @Override
  public void runReadAction(Runnable action) {
    runReadAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  @Override
  public <T> T runReadAction(Computable<T> computation) {
    return runReadAction((ThrowableComputable<T, RuntimeException>)computation::compute);
  }

  @Override
  public <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E {
    if (lock.isWriteLockedByCurrentThread()) return computation.compute();
    lock.readLock().lock();
    try {
      return computation.compute();
    }
    finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public void runWriteAction(Runnable action) {
    runWriteAction((Computable<Object>)() -> {
      action.run();
      return null;
    });
  }

  @Override
  public <T> T runWriteAction(Computable<T> computation) {
    return runWriteAction((ThrowableComputable<T, RuntimeException>)computation::compute);
  }

  @Override
  public <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E {
    // A write action started inside a read action of the same thread gives up that thread's read holds until it has the
    // write lock, so no other thread reads beside it; they come back (taken under the write lock) once it is done.
    int reads = lock.getReadHoldCount();
    for (int i = 0; i < reads; i++) lock.readLock().unlock();
    lock.writeLock().lock();
    try {
      for (ApplicationListener listener : applicationListeners) listener.writeActionStarted(computation);
      return computation.compute();
    }
    finally {
      for (ApplicationListener listener : applicationListeners) listener.writeActionFinished(computation);
      for (int i = 0; i < reads; i++) lock.readLock().lock();
      lock.writeLock().unlock();
    }
  }

  @Override
  public boolean isReadAccessAllowed() {
    return isDispatchThread() || lock.getReadHoldCount() > 0 || lock.isWriteLockedByCurrentThread();
  }

  @Override
  public boolean isWriteAccessAllowed() {
    return lock.isWriteLockedByCurrentThread();
  }

  /**
   * This method and the three assert methods below check nothing; the platform's versions report
   * an error when the thread lacks the access or is the wrong thread.
   */
  @Override
  public void assertReadAccessAllowed() {
  }

  @Override
  public void assertWriteAccessAllowed() {
  }

  @Override
  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  @Override
  public void assertIsDispatchThread() {
  }

  @Override
  public void assertIsNonDispatchThread() {
  }

  @Override
  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  @Override
  public void invokeLater(Runnable runnable, ModalityState state) {
    SwingUtilities.invokeLater(runnable);
  }

  @Override
  public void invokeLater(Runnable runnable, Condition<?> expired) {
    invokeLater(runnable, ModalityState.NON_MODAL, expired);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired) {
    SwingUtilities.invokeLater(() -> {
      if (!((Condition<Object>)expired).value(null)) runnable.run();
    });
  }

  @Override
  public void invokeAndWait(Runnable runnable) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException re) throw re;
      if (cause instanceof Error er) throw er;
      throw new RuntimeException(cause);
    }
  }

  @Override
  public void invokeAndWait(Runnable runnable, ModalityState state) {
    invokeAndWait(runnable);
  }

  @Override
  public Future<?> executeOnPooledThread(Runnable action) {
    return Work.POOL.submit(action);
  }

  @Override
  public <T> Future<T> executeOnPooledThread(Callable<T> action) {
    return Work.POOL.submit(action);
  }

  @Override
  public ModalityState getDefaultModalityState() {
    return ModalityState.NON_MODAL;
  }

  @Override
  public ModalityState getCurrentModalityState() {
    return ModalityState.NON_MODAL;
  }

  /**
   * Fixed at false, as are isCommandLine and isEAP, whereas the platform's answer depends on how
   * it was started.
   */
  @Override
  public boolean isUnitTestMode() {
    return false;
  }

  @Override
  public boolean isHeadlessEnvironment() {
    return GraphicsEnvironment.isHeadless();
  }

  @Override
  public boolean isCommandLine() {
    return false;
  }

  @Override
  public boolean isInternal() {
    // Internal mode, as the host's: switched on by the system property idea.is.internal.
    return Boolean.getBoolean("idea.is.internal");
  }

  @Override
  public boolean isEAP() {
    return false;
  }

  @Override
  public void saveAll() {
    save();
    for (HostProject project : HostProject.openProjects()) project.save();
  }

  @Override
  public void restart() {
    // Exits the process instead of restarting as the platform does.
    exit();
  }

  @Override
  public void exit() {
    for (HostProject project : HostProject.openProjects()) project.close();
    dispose();
    System.exit(0);
  }

  @Override
  public void addApplicationListener(ApplicationListener listener, Disposable parent) {
    applicationListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parent, () -> applicationListeners.remove(listener));
  }
}

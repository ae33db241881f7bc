// Stand-in for the host platform's Application: the one application; runs read/write actions and UI-thread work.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
  void runReadAction(Runnable action);

  <T> T runReadAction(Computable<T> computation);

  <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E;

  void runWriteAction(Runnable action);

  <T> T runWriteAction(Computable<T> computation);

  <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E;

  boolean isReadAccessAllowed();

  boolean isWriteAccessAllowed();

  void assertReadAccessAllowed();

  void assertWriteAccessAllowed();

  boolean isDispatchThread();

  void assertIsDispatchThread();

  void assertIsNonDispatchThread();

  void invokeLater(Runnable runnable);

  void invokeLater(Runnable runnable, ModalityState state);

  void invokeLater(Runnable runnable, com.intellij.openapi.util.Condition<?> expired);

  void invokeLater(Runnable runnable, ModalityState state, com.intellij.openapi.util.Condition<?> expired);

  void invokeAndWait(Runnable runnable);

  void invokeAndWait(Runnable runnable, ModalityState state);

  Future<?> executeOnPooledThread(Runnable action);

  <T> Future<T> executeOnPooledThread(Callable<T> action);

  ModalityState getDefaultModalityState();

  ModalityState getCurrentModalityState();

  boolean isUnitTestMode();

  boolean isHeadlessEnvironment();

  boolean isCommandLine();

  boolean isInternal();

  boolean isEAP();

  void saveAll();

  void restart();

  void exit();

  void addApplicationListener(ApplicationListener listener, Disposable parent);
}

// Stand-in for the host platform's EmptyProgressIndicatorBase: an indicator that keeps its state and shows nothing.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ModalityState;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps text, second text, fraction and indeterminate flag without showing them; pushState stacks
 * text, text2 and fraction, and popState restores the latest, doing nothing when the stack is
 * empty.
 */
public abstract class EmptyProgressIndicatorBase implements ProgressIndicator {
  private volatile boolean running;
  private volatile String text;
  private volatile String text2;
  private volatile double fraction;
  private volatile boolean indeterminate = true;
  private final Deque<Object[]> states = new ArrayDeque<>();

  @Override
  public void start() {
    running = true;
  }

  @Override
  public void stop() {
    running = false;
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  @Override
  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public void setText2(String text) {
    text2 = text;
  }

  @Override
  public String getText2() {
    return text2;
  }

  @Override
  public double getFraction() {
    return fraction;
  }

  @Override
  public void setFraction(double fraction) {
    this.fraction = fraction;
  }

  @Override
  public synchronized void pushState() {
    states.push(new Object[]{text, text2, fraction});
  }

  @Override
  public synchronized void popState() {
    Object[] state = states.poll();
    if (state == null) return;
    text = (String)state[0];
    text2 = (String)state[1];
    fraction = (Double)state[2];
  }

  @Override
  public boolean isModal() {
    return false;
  }

  @Override
  public ModalityState getModalityState() {
    return ModalityState.NON_MODAL;
  }

  @Override
  public void setModalityProgress(ProgressIndicator modalityProgress) {
  }

  @Override
  public boolean isIndeterminate() {
    return indeterminate;
  }

  @Override
  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
  }

  @Override
  public void checkCanceled() {
    if (isCanceled()) throw new ProcessCanceledException();
  }

  @Override
  public boolean isPopupWasShown() {
    return false;
  }

  @Override
  public boolean isShowing() {
    return false;
  }
}

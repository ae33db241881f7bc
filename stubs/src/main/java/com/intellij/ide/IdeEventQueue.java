// Stand-in for the host platform's IdeEventQueue: the event queue of the UI thread, pushed onto the system queue on first use.
package com.intellij.ide;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;

public class IdeEventQueue extends EventQueue {
  private static IdeEventQueue instance;

  public static synchronized IdeEventQueue getInstance() {
    if (instance == null) {
      instance = new IdeEventQueue();
      Toolkit.getDefaultToolkit().getSystemEventQueue().push(instance);
    }
    return instance;
  }

  @Override
  public void dispatchEvent(AWTEvent event) {
    super.dispatchEvent(event);
  }
}

// Stand-in for the host platform's DomEventListener: told when the DOM of a file changes.
package com.intellij.util.xml;

import com.intellij.util.xml.events.DomEvent;
import org.jetbrains.annotations.NotNull;

public interface DomEventListener {
  void eventOccured(@NotNull DomEvent event);
}

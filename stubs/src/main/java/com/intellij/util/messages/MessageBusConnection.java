// Stand-in for the host platform's MessageBusConnection: the subscriptions one subscriber made on a bus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBusConnection extends Disposable {
  <L> void subscribe(Topic<L> topic, L handler);

  void disconnect();

  @Override
  default void dispose() {
    disconnect();
  }
}

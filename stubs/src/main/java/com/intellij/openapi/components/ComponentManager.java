// Stand-in for the host platform's ComponentManager: the application or a project, holding services and a message bus.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
  /** The service of this class: a light service ({@code @Service}) or one the plug-in descriptor declares; null when neither. */
  <T> T getService(Class<T> serviceClass);

  /** The service when it was already created, else null. */
  <T> T getServiceIfCreated(Class<T> serviceClass);

  MessageBus getMessageBus();

  boolean isDisposed();
}

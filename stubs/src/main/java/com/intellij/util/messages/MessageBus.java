// Stand-in for the host platform's MessageBus: delivers a topic's calls to the connected handlers and to the
// listeners the plug-in descriptor registers for the topic; the application's bus also delivers to the projects' buses.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * This stub is a class with a public constructor; the platform's MessageBus is an interface whose
 * buses the platform creates.
 */
public class MessageBus implements Disposable {
  private final MessageBus parent;
  private final List<MessageBus> children = new CopyOnWriteArrayList<>();
  private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
  /** Gives the listeners declared for a topic (by the listener class name); asked on each publish. */
  private final Function<Topic<?>, List<Object>> declaredListeners;
  private final Map<Topic<?>, Object> publishers = new ConcurrentHashMap<>();
  private volatile boolean disposed;

  private record Subscription(Connection connection, Topic<?> topic, Object handler) {
  }

  public MessageBus(MessageBus parent, Function<Topic<?>, List<Object>> declaredListeners) {
    this.parent = parent;
    this.declaredListeners = declaredListeners;
    if (parent != null) parent.children.add(this);
  }

  public MessageBus getParent() {
    return parent;
  }

  public MessageBusConnection connect() {
    return new Connection();
  }

  public MessageBusConnection connect(Disposable parentDisposable) {
    Connection connection = new Connection();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  public MessageBusConnection simpleConnect() {
    return connect();
  }

  @SuppressWarnings("unchecked")
  public <L> L syncPublisher(Topic<L> topic) {
    return (L)publishers.computeIfAbsent(topic, t -> Proxy.newProxyInstance(
      topic.getListenerClass().getClassLoader(), new Class<?>[]{topic.getListenerClass()},
      (proxy, method, args) -> {
        if (method.getDeclaringClass() == Object.class) return objectMethod(proxy, method, args);
        deliver(topic, method, args);
        return null;
      }));
  }

  private static Object objectMethod(Object proxy, Method method, Object[] args) {
    return switch (method.getName()) {
      case "equals" -> proxy == args[0];
      case "hashCode" -> System.identityHashCode(proxy);
      default -> "publisher";
    };
  }

  private void deliver(Topic<?> topic, Method method, Object[] args) throws Throwable {
    if (disposed) return;
    List<Object> targets = new ArrayList<>(declaredListeners.apply(topic));
    for (Subscription subscription : subscriptions) {
      if (subscription.topic == topic) targets.add(subscription.handler);
    }
    for (Object target : targets) {
      invoke(target, method, args);
    }
    if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_CHILDREN
        || topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_DIRECT_CHILDREN) {
      // Each child passes the call on to its own children too, so TO_DIRECT_CHILDREN reaches every
      // descendant here, unlike the platform, which stops at direct children.
      for (MessageBus child : children) child.deliver(topic, method, args);
    }
    else if (topic.getBroadcastDirection() == Topic.BroadcastDirection.TO_PARENT && parent != null) {
      parent.deliver(topic, method, args);
    }
  }

  private static void invoke(Object target, Method method, Object[] args) throws Throwable {
    try {
      method.setAccessible(true);
      if (method.isDefault() && Proxy.isProxyClass(target.getClass())) return;
      method.invoke(target, args);
    }
    catch (InvocationTargetException e) {
      // A handler's exception here skips the remaining targets; the platform's bus calls the
      // remaining listeners before rethrowing.
      throw e.getCause();
    }
  }

  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public void dispose() {
    disposed = true;
    subscriptions.clear();
    if (parent != null) parent.children.remove(this);
  }

  private final class Connection implements MessageBusConnection {
    @Override
    public <L> void subscribe(Topic<L> topic, L handler) {
      subscriptions.add(new Subscription(this, topic, handler));
    }

    @Override
    public void disconnect() {
      subscriptions.removeIf(s -> s.connection == this);
    }
  }
}

// Stand-in for the host's component container: the services, message bus and coroutine scope of the application or a project.
package host;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ComponentContainer extends UserDataHolderBase implements ComponentManager {
  private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
  private final Map<PluginDescriptor.Element, Object> listeners = new ConcurrentHashMap<>();
  private final MessageBus messageBus;
  private final CoroutineScope coroutineScope =
    CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Work.DISPATCHER));
  private volatile boolean disposed;

  protected ComponentContainer(MessageBus parentBus) {
    messageBus = new MessageBus(parentBus, this::declaredListeners);
  }

  /** "application" or "project": the level whose services and listeners the descriptor declares for this container. */
  protected abstract String level();

  protected abstract Service.Level serviceLevel();

  public CoroutineScope getCoroutineScope() {
    return coroutineScope;
  }

  @Override
  public MessageBus getMessageBus() {
    return messageBus;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getServiceIfCreated(Class<T> serviceClass) {
    return (T)services.get(serviceClass);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getService(Class<T> serviceClass) {
    Object existing = services.get(serviceClass);
    if (existing != null) return (T)existing;
    synchronized (this) {
      existing = services.get(serviceClass);
      if (existing != null) return (T)existing;
      Class<?> implementation = implementationOf(serviceClass);
      if (implementation == null) return delegateService(serviceClass);
      Object service = Extensions.create(implementation, this, null);
      services.put(serviceClass, service);
      if (service instanceof PersistentStateComponent<?> component) Settings.load(component, this);
      if (service instanceof Disposable disposable) Disposer.register(this, disposable);
      return (T)service;
    }
  }

  /** Where a service this container does not have comes from instead (a project asks the application). */
  protected <T> T delegateService(Class<T> serviceClass) {
    return null;
  }

  private Class<?> implementationOf(Class<?> serviceClass) {
    for (PluginDescriptor.Element element : PluginDescriptor.get().services(level())) {
      String declared = element.attr("serviceInterface");
      String implementation = element.attr("serviceImplementation");
      if (serviceClass.getName().equals(declared != null ? declared : implementation)) {
        try {
          return Extensions.loadClass(implementation);
        }
        catch (ClassNotFoundException e) {
          throw new IllegalStateException("Service implementation not found: " + implementation, e);
        }
      }
    }
    Service service = serviceClass.getAnnotation(Service.class);
    if (service == null) return null;
    Service.Level[] levels = service.value();
    boolean matches = levels.length == 0 ? serviceLevel() == Service.Level.APP : List.of(levels).contains(serviceLevel());
    return matches ? serviceClass : null;
  }

  /** The listeners the descriptor registers for a topic on this container, created on first publish. */
  private List<Object> declaredListeners(Topic<?> topic) {
    List<Object> result = new ArrayList<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().listeners(level())) {
      if (!topic.getListenerClass().getName().equals(element.attr("topic"))) continue;
      result.add(listeners.computeIfAbsent(element, e -> Extensions.create(e.attr("class"), this)));
    }
    return result;
  }

  /** Saves the persisted state of the services created so far. */
  public void save() {
    for (Object service : services.values()) {
      if (service instanceof PersistentStateComponent<?> component) Settings.save(component, this);
    }
  }

  @Override
  public void dispose() {
    if (disposed) return;
    save();
    disposed = true;
    CoroutineScopeKt.cancel(coroutineScope, null);
    Disposer.dispose(messageBus);
  }
}

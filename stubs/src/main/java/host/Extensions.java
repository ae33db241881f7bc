// Stand-in for the host's extension registry: creates the objects the plug-in descriptor registers, once per registration.
//
// API: instances(epName) - the objects registered for an extension point, in descriptor order (errors are logged and skipped);
//      declaredType(epName) - the interface/beanClass the plug-in declares for its own extension point;
//      instance(element) - the object for one registered element (class from implementation, implementationClass, instance,
//                          className, factoryClass or a <className> child; a bean of the declared beanClass otherwise);
//      create(className, container) - a new object, handing its constructor the project/application/CoroutineScope it asks for.
package host;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import kotlinx.coroutines.CoroutineScope;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one object per descriptor element in an identity map, so a repeated lookup of the same
 * element returns the first object. For an extension point that this plug-in declares with a
 * beanClass, instances(epName) fills a bean; otherwise it constructs the named class.
 */
public final class Extensions {
  private static final Logger LOG = Logger.getInstance(Extensions.class);
  private static final Map<PluginDescriptor.Element, Object> instances = new IdentityHashMap<>();
  private static final String[] CLASS_ATTRIBUTES = {"implementation", "implementationClass", "instance", "className", "factoryClass"};

  private Extensions() {
  }

  public static List<Object> instances(String epName) {
    List<Object> result = new ArrayList<>();
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions(epName)) {
      try {
        Object instance = instance(element, epName);
        if (instance != null) result.add(instance);
      }
      catch (Throwable e) {
        if (isNotApplicable(e)) continue;
        LOG.error("Cannot create extension " + element + " of " + epName, e);
      }
    }
    return result;
  }

  private static boolean isNotApplicable(Throwable e) {
    for (Throwable t = e; t != null; t = t.getCause()) {
      if (t instanceof com.intellij.openapi.extensions.ExtensionNotApplicableException) return true;
    }
    return false;
  }

  public static Object instance(PluginDescriptor.Element element) {
    return instance(element, null);
  }

  private static Object instance(PluginDescriptor.Element element, String epName) {
    synchronized (instances) {
      Object existing = instances.get(element);
      if (existing != null) return existing;
    }
    Object created = createFor(element, epName);
    synchronized (instances) {
      Object existing = instances.putIfAbsent(element, created);
      return existing != null ? existing : created;
    }
  }

  /** The class an element names. */
  public static String className(PluginDescriptor.Element element) {
    for (String attribute : CLASS_ATTRIBUTES) {
      String value = element.attr(attribute);
      if (value != null) return value.trim();
    }
    PluginDescriptor.Element child = element.child("className");
    return child != null ? child.text().trim() : null;
  }

  private static Object createFor(PluginDescriptor.Element element, String epName) {
    String beanClass = epName == null ? null : beanClassOf(epName);
    if (beanClass != null) return bean(beanClass, element);
    String className = className(element);
    if (className == null) throw new IllegalStateException("No class named by " + element);
    // Every extension is built with the application as its container. A class whose constructor
    // asks for a Project therefore has no usable constructor here, unlike project-level extensions
    // of the IntelliJ Platform, which receive their project.
    return create(className, ApplicationManager.getApplication());
  }

  /** The interface or bean class the plug-in declares for one of its extension points; null for other extension points. */
  public static Class<?> declaredType(String epName) {
    PluginDescriptor descriptor = PluginDescriptor.get();
    for (PluginDescriptor.Element ep : descriptor.extensionPoints()) {
      if (!descriptor.qualifiedName(ep).equals(epName)) continue;
      String type = ep.attr("interface") != null ? ep.attr("interface") : ep.attr("beanClass");
      try {
        return type == null ? null : loadClass(type);
      }
      catch (ClassNotFoundException e) {
        return null;
      }
    }
    return null;
  }

  private static String beanClassOf(String epName) {
    PluginDescriptor descriptor = PluginDescriptor.get();
    for (PluginDescriptor.Element ep : descriptor.extensionPoints()) {
      if (descriptor.qualifiedName(ep).equals(epName)) return ep.attr("beanClass");
    }
    return null;
  }

  /** A bean of the given class whose fields take the element's attributes (by field name or an annotation's value). */
  public static Object bean(String beanClass, PluginDescriptor.Element element) {
    try {
      Object bean = create(beanClass, ApplicationManager.getApplication());
      for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
        for (Field field : c.getDeclaredFields()) {
          if (Modifier.isStatic(field.getModifiers())) continue;
          String value = element.attr(attributeName(field));
          if (value == null) {
            PluginDescriptor.Element child = element.child(attributeName(field));
            if (child != null) value = child.text().trim();
          }
          if (value == null) continue;
          field.setAccessible(true);
          field.set(bean, convert(value, field.getType()));
        }
      }
      return bean;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot fill bean " + beanClass + " from " + element, e);
    }
  }

  private static String attributeName(Field field) {
    for (var annotation : field.getAnnotations()) {
      String simpleName = annotation.annotationType().getSimpleName();
      if (simpleName.equals("Attribute") || simpleName.equals("Tag")) {
        try {
          Object value = annotation.annotationType().getMethod("value").invoke(annotation);
          if (value instanceof String s && !s.isEmpty()) return s;
        }
        catch (ReflectiveOperationException ignored) {
        }
      }
    }
    return field.getName();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static Object convert(String value, Class<?> type) {
    if (type == String.class) return value;
    if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(value);
    if (type == int.class || type == Integer.class) return Integer.parseInt(value.trim());
    if (type == long.class || type == Long.class) return Long.parseLong(value.trim());
    if (type == double.class || type == Double.class) return Double.parseDouble(value.trim());
    if (type == float.class || type == Float.class) return Float.parseFloat(value.trim());
    if (type.isEnum()) return Enum.valueOf((Class<? extends Enum>)type, value.trim());
    return value;
  }

  public static Class<?> loadClass(String className) throws ClassNotFoundException {
    return Class.forName(className, true, Extensions.class.getClassLoader());
  }

  /** A new object of the class: its constructor gets the project, the application and/or a CoroutineScope, as it asks. */
  public static Object create(String className, ComponentManager container) {
    try {
      return create(loadClass(className), container, null);
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Class not found: " + className, e);
    }
  }

  public static <T> T create(Class<T> cls, ComponentManager container, CoroutineScope scope) {
    try {
      Field objectInstance = kotlinObjectInstance(cls);
      if (objectInstance != null) return cls.cast(objectInstance.get(null));
      Constructor<?> best = null;
      for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
        if (!canSupply(constructor, container)) continue;
        if (best == null || constructor.getParameterCount() > best.getParameterCount()) best = constructor;
      }
      if (best == null) throw new IllegalStateException("No usable constructor in " + cls.getName());
      Object[] args = new Object[best.getParameterCount()];
      Class<?>[] types = best.getParameterTypes();
      for (int i = 0; i < types.length; i++) {
        if (types[i] == CoroutineScope.class) {
          args[i] = scope != null ? scope : (container instanceof ComponentContainer c ? c.getCoroutineScope() : null);
        }
        else args[i] = container;
      }
      best.setAccessible(true);
      return cls.cast(best.newInstance(args));
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException re) throw re;
      if (cause instanceof Error er) throw er;
      throw new IllegalStateException("Cannot create " + cls.getName(), cause);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + cls.getName(), e);
    }
  }

  private static Field kotlinObjectInstance(Class<?> cls) {
    try {
      Field field = cls.getDeclaredField("INSTANCE");
      if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls
          && cls.getDeclaredConstructors().length == 1 && Modifier.isPrivate(cls.getDeclaredConstructors()[0].getModifiers())) {
        field.setAccessible(true);
        return field;
      }
    }
    catch (NoSuchFieldException ignored) {
    }
    return null;
  }

  private static boolean canSupply(Constructor<?> constructor, ComponentManager container) {
    for (Class<?> type : constructor.getParameterTypes()) {
      if (type == CoroutineScope.class) continue;
      if (!type.isInstance(container)) return false;
    }
    return true;
  }
}

// Stand-in for the host's settings store: saves PersistentStateComponent states as properties files under the folder
// given by the system property stub.config.dir (application level) and its projects/<location hash>/ subfolder.
package host;

import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.StoredPropertyBase;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Settings {
  private static final Logger LOG = Logger.getInstance(Settings.class);

  private Settings() {
  }

  /** The folder settings are kept in. */
  public static Path configDir() {
    String dir = System.getProperty("stub.config.dir");
    return dir != null ? Path.of(dir) : Path.of(System.getProperty("user.home"), ".config", "docs-host-stand-in");
  }

  private static Path file(PersistentStateComponent<?> component, ComponentManager container) {
    State state = component.getClass().getAnnotation(State.class);
    if (state == null) return null;
    Path dir = configDir();
    if (container instanceof Project project) dir = dir.resolve("projects").resolve(project.getLocationHash());
    // Only the State name chooses the file here, and the Storage entries the annotation lists are
    // ignored. The IntelliJ Platform writes each component as XML to the files its Storage
    // annotations name, keeping project-level ones in the project's own .idea folder rather than
    // under the config folder.
    return dir.resolve(state.name() + ".properties");
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void load(PersistentStateComponent<?> component, ComponentManager container) {
    Path file = file(component, container);
    if (file == null || !Files.isRegularFile(file)) {
      component.noStateLoaded();
      component.initializeComponent();
      return;
    }
    try (Reader reader = Files.newBufferedReader(file)) {
      Properties properties = new Properties();
      properties.load(reader);
      Object state = ((PersistentStateComponent)component).getState();
      if (state == null) {
        component.noStateLoaded();
      }
      else {
        Object fresh = newInstance(state.getClass());
        if (fresh == null) fresh = state;
        read(fresh, "", properties);
        ((PersistentStateComponent)component).loadState(fresh);
      }
    }
    catch (Exception e) {
      LOG.warn("Cannot load settings from " + file, e);
    }
    component.initializeComponent();
  }

  public static void save(PersistentStateComponent<?> component, ComponentManager container) {
    Path file = file(component, container);
    if (file == null) return;
    try {
      Object state = component.getState();
      if (state == null) return;
      Properties properties = new Properties();
      write(state, "", properties);
      Files.createDirectories(file.getParent());
      try (Writer writer = Files.newBufferedWriter(file)) {
        properties.store(writer, component.getClass().getName());
      }
    }
    catch (Exception e) {
      LOG.warn("Cannot save settings to " + file, e);
    }
  }

  private static Object newInstance(Class<?> cls) {
    try {
      var constructor = cls.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  private static List<Field> fields(Class<?> cls) {
    List<Field> result = new ArrayList<>();
    for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic() && !isDelegate(field)) continue;
        field.setAccessible(true);
        result.add(field);
      }
    }
    return result;
  }

  private static boolean isDelegate(Field field) {
    return StoredPropertyBase.class.isAssignableFrom(field.getType());
  }

  private static String name(Field field) {
    return field.getName().replace("$delegate", "");
  }

  private static boolean isSimple(Class<?> type) {
    return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
           || type == Character.class || type.isEnum();
  }

  private static void write(Object object, String prefix, Properties out) throws IllegalAccessException {
    if (object instanceof BaseState) {
      for (Field field : fields(object.getClass())) {
        if (isDelegate(field)) writeValue(((StoredPropertyBase<?>)field.get(object)).getValue(), prefix + name(field), out);
      }
      return;
    }
    for (Field field : fields(object.getClass())) {
      if (isDelegate(field)) writeValue(((StoredPropertyBase<?>)field.get(object)).getValue(), prefix + name(field), out);
      else writeValue(field.get(object), prefix + name(field), out);
    }
  }

  private static void writeValue(Object value, String key, Properties out) throws IllegalAccessException {
    if (value == null) return;
    if (isSimple(value.getClass())) {
      out.setProperty(key, value instanceof Enum<?> e ? e.name() : String.valueOf(value));
    }
    else if (value instanceof Collection<?> collection) {
      int i = 0;
      for (Object item : collection) writeValue(item, key + "." + i++, out);
      out.setProperty(key + ".size", String.valueOf(collection.size()));
    }
    else if (value instanceof Map<?, ?> map) {
      int i = 0;
      for (Map.Entry<?, ?> entry : map.entrySet()) {
        writeValue(entry.getKey(), key + "." + i + ".key", out);
        writeValue(entry.getValue(), key + "." + i + ".value", out);
        i++;
      }
      out.setProperty(key + ".size", String.valueOf(map.size()));
    }
    else {
      write(value, key + ".", out);
    }
  }

  @SuppressWarnings("unchecked")
  private static void read(Object object, String prefix, Properties in) throws IllegalAccessException {
    for (Field field : fields(object.getClass())) {
      String key = prefix + name(field);
      if (isDelegate(field)) {
        StoredPropertyBase<Object> property = (StoredPropertyBase<Object>)field.get(object);
        Object current = property.getValue();
        Type type = property.getValueType() != null ? property.getValueType() : current == null ? String.class : current.getClass();
        Object value = readValue(key, type, current, in);
        if (value != null) property.setValue(value);
      }
      else if (!Modifier.isFinal(field.getModifiers()) || !isSimple(field.getType())) {
        Object value = readValue(key, field.getGenericType(), field.get(object), in);
        if (value != null && !Modifier.isFinal(field.getModifiers())) field.set(object, value);
      }
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object readValue(String key, Type genericType, Object current, Properties in)
    throws IllegalAccessException {
    Class<?> type = raw(genericType);
    if (isSimple(type) || type == Object.class) {
      String text = in.getProperty(key);
      return text == null ? null : Extensions.convert(text, type);
    }
    if (Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
      String size = in.getProperty(key + ".size");
      if (size == null) return null;
      Type[] arguments = genericType instanceof ParameterizedType p ? p.getActualTypeArguments() : new Type[0];
      int n = Integer.parseInt(size);
      if (Map.class.isAssignableFrom(type)) {
        Map map = current instanceof Map<?, ?> m ? (Map)m : new LinkedHashMap<>();
        map.clear();
        for (int i = 0; i < n; i++) {
          map.put(readValue(key + "." + i + ".key", argument(arguments, 0), null, in),
                  readValue(key + "." + i + ".value", argument(arguments, 1), null, in));
        }
        return map;
      }
      Collection collection = current instanceof Collection<?> c ? (Collection)c
                              : java.util.Set.class.isAssignableFrom(type) ? new LinkedHashSet<>() : new ArrayList<>();
      collection.clear();
      for (int i = 0; i < n; i++) collection.add(readValue(key + "." + i, argument(arguments, 0), null, in));
      return collection;
    }
    Object nested = current != null ? current : newInstance(type);
    if (nested != null) read(nested, key + ".", in);
    return nested;
  }

  private static Type argument(Type[] arguments, int index) {
    if (index >= arguments.length) return String.class;
    Type type = arguments[index];
    return type instanceof java.lang.reflect.WildcardType w ? w.getUpperBounds()[0] : type;
  }

  private static Class<?> raw(Type type) {
    if (type instanceof ParameterizedType p) return (Class<?>)p.getRawType();
    if (type instanceof Class<?> c) return c;
    if (type instanceof java.lang.reflect.WildcardType w) return raw(w.getUpperBounds()[0]);
    return String.class;
  }
}

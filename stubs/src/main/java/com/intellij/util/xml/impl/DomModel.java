// Stand-in for the host's DOM reflection: reads the getters, annotations and generic types of DOM interfaces and serves the calls they describe.
package com.intellij.util.xml.impl;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.GenericValue;
import com.intellij.util.xml.MutableGenericValue;
import com.intellij.util.xml.SubTag;
import com.intellij.util.xml.SubTagList;
import com.intellij.util.xml.SubTagsList;
import com.intellij.util.xml.TagValue;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Naming: a getter names its attribute or sub-tag by its annotation, else by its property name in lower case with
 * hyphens ({@code getTocElement} reads {@code toc-element}); a collection getter without annotation takes the singular
 * ({@code getTitles} reads {@code title} tags). What a getter reads follows its return type: a GenericAttributeValue is an
 * attribute, another DOM type a single sub-tag, a List a collection of sub-tags; a plain type (String, Boolean ...) is
 * the text of the tag (or of the attribute / sub-tag its annotation names). {@code addX()} and {@code addX(int)} add a
 * tag to the collection {@code getXs()} (or the one their annotation names).
 */
final class DomModel {
  enum ChildKind {ATTRIBUTE, FIXED, COLLECTION, ATTRIBUTE_TEXT, SUBTAG_TEXT, TEXT}

  record Child(ChildKind kind, List<String> names, Type type, Method getter) {
  }

  private static final List<Class<?>> BUILTIN = List.of(DomElement.class, com.intellij.openapi.util.UserDataHolder.class, GenericValue.class, MutableGenericValue.class,
                                                        GenericDomValue.class, GenericAttributeValue.class, Object.class);

  private DomModel() {
  }

  static String nameOf(XmlTag tag) {
    String local = tag.getLocalName();
    return local == null || local.isEmpty() ? tag.getName() : local;
  }

  // ---- names ----

  static String hyphen(String property) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < property.length(); i++) {
      char c = property.charAt(i);
      if (Character.isUpperCase(c)) {
        boolean afterLower = i > 0 && !Character.isUpperCase(property.charAt(i - 1)) && property.charAt(i - 1) != '-';
        boolean acronymEnd = i > 0 && Character.isUpperCase(property.charAt(i - 1)) && i + 1 < property.length()
                             && Character.isLowerCase(property.charAt(i + 1));
        if (afterLower || acronymEnd) sb.append('-');
        sb.append(Character.toLowerCase(c));
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  static String unpluralize(String name) {
    if (name.endsWith("ies") && name.length() > 3) return name.substring(0, name.length() - 3) + "y";
    if (name.endsWith("sses") || name.endsWith("shes") || name.endsWith("ches") || name.endsWith("xes") || name.endsWith("zes")) {
      return name.substring(0, name.length() - 2);
    }
    if (name.endsWith("s") && !name.endsWith("ss") && name.length() > 1) return name.substring(0, name.length() - 1);
    return name;
  }

  private static String property(Method method) {
    String n = method.getName();
    for (String prefix : new String[]{"get", "set", "add", "is"}) {
      if (n.startsWith(prefix) && n.length() > prefix.length()) return n.substring(prefix.length());
    }
    return n;
  }

  // ---- types ----

  static Class<?> rawClass(Type type) {
    if (type instanceof Class<?> c) return c;
    if (type instanceof ParameterizedType p) return rawClass(p.getRawType());
    if (type instanceof WildcardType w) return rawClass(w.getUpperBounds()[0]);
    if (type instanceof TypeVariable<?> v) return rawClass(v.getBounds()[0]);
    if (type instanceof GenericArrayType a) return java.lang.reflect.Array.newInstance(rawClass(a.getGenericComponentType()), 0).getClass();
    return Object.class;
  }

  /** The generic return type of the method, with the type variables of its class bound as the owner type binds them. */
  static Type returnType(Type ownerType, Method method) {
    return resolve(method.getGenericReturnType(), ownerType);
  }

  static Type resolve(Type type, Type ownerType) {
    if (type instanceof TypeVariable<?> variable) {
      Type bound = bindingOf(variable, ownerType, new java.util.HashSet<>());
      return bound == null || bound == variable ? rawClass(variable) : resolve(bound, ownerType);
    }
    if (type instanceof WildcardType w) return resolve(w.getUpperBounds()[0], ownerType);
    if (type instanceof ParameterizedType p) {
      Type[] args = p.getActualTypeArguments();
      Type[] resolved = new Type[args.length];
      boolean changed = false;
      for (int i = 0; i < args.length; i++) {
        resolved[i] = resolve(args[i], ownerType);
        changed |= resolved[i] != args[i];
      }
      return changed ? new Parameterized(rawClass(p), resolved) : p;
    }
    return type;
  }

  private static Type bindingOf(TypeVariable<?> variable, Type ownerType, java.util.Set<Type> seen) {
    if (ownerType == null || !seen.add(ownerType)) return null;
    Class<?> raw = rawClass(ownerType);
    if (variable.getGenericDeclaration() == raw) {
      if (ownerType instanceof ParameterizedType p) {
        TypeVariable<?>[] params = raw.getTypeParameters();
        for (int i = 0; i < params.length; i++) {
          if (params[i].getName().equals(variable.getName())) return p.getActualTypeArguments()[i];
        }
      }
      return null;
    }
    List<Type> supers = new ArrayList<>();
    if (raw.getGenericSuperclass() != null) supers.add(raw.getGenericSuperclass());
    supers.addAll(List.of(raw.getGenericInterfaces()));
    for (Type s : supers) {
      Type found = bindingOf(variable, s, seen);
      if (found != null) {
        if (found instanceof TypeVariable<?> inner && ownerType instanceof ParameterizedType) {
          Type outer = bindingOf(inner, ownerType, new java.util.HashSet<>());
          return outer != null ? outer : found;
        }
        return found;
      }
    }
    return null;
  }

  /** The type argument {@code index} that {@code type} gives to {@code generic}, e.g. T of GenericValue&lt;T&gt;. */
  static Type typeArgument(Type type, Class<?> generic, int index) {
    TypeVariable<?> variable = generic.getTypeParameters()[index];
    Type bound = bindingOf(variable, type, new java.util.HashSet<>());
    if (bound == null) return Object.class;
    return resolve(bound, type);
  }

  static Type collectionElementType(Type ownerType, Method getter) {
    if (getter == null) return Object.class;
    Type result = returnType(ownerType, getter);
    if (Collection.class.isAssignableFrom(rawClass(result))) return typeArgument(result, Collection.class, 0);
    return result;
  }

  private record Parameterized(Class<?> raw, Type[] args) implements ParameterizedType {
    @Override
    public Type[] getActualTypeArguments() {
      return args.clone();
    }

    @Override
    public Type getRawType() {
      return raw;
    }

    @Override
    public Type getOwnerType() {
      return null;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof ParameterizedType p && p.getRawType() == raw && p.getOwnerType() == null
             && java.util.Arrays.equals(args, p.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
      return java.util.Arrays.hashCode(args) ^ raw.hashCode();
    }

    @Override
    public String toString() {
      return raw.getName() + java.util.Arrays.toString(args);
    }
  }

  // ---- annotations ----

  static <A extends Annotation> A findAnnotation(Class<?> owner, Method method, Class<A> annotationClass) {
    A direct = method.getAnnotation(annotationClass);
    if (direct != null) return direct;
    List<Class<?>> types = new ArrayList<>();
    collectTypes(owner, types);
    for (Class<?> type : types) {
      for (Method m : type.getDeclaredMethods()) {
        if (!m.getName().equals(method.getName()) || !java.util.Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
          continue;
        }
        A found = m.getAnnotation(annotationClass);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void collectTypes(Class<?> type, List<Class<?>> into) {
    if (type == null || into.contains(type)) return;
    into.add(type);
    collectTypes(type.getSuperclass(), into);
    for (Class<?> i : type.getInterfaces()) collectTypes(i, into);
  }

  // ---- the described methods of a type ----

  static boolean isBuiltin(Class<?> rawType, Method method) {
    for (Class<?> api : BUILTIN) {
      if (!api.isAssignableFrom(rawType)) continue;
      try {
        api.getMethod(method.getName(), method.getParameterTypes());
        return true;
      }
      catch (NoSuchMethodException ignored) {
      }
    }
    return false;
  }

  /** The abstract methods the proxy of the type serves, one per name and parameters (the most specific return type). */
  static List<Method> describedMethods(Class<?> rawType) {
    Class<?> proxyClass = DomProxyClasses.proxyClassOf(rawType);
    Map<String, Method> result = new LinkedHashMap<>();
    for (Method m : rawType.getMethods()) {
      if (Modifier.isStatic(m.getModifiers()) || isBuiltin(rawType, m)) continue;
      try {
        if (proxyClass.getMethod(m.getName(), m.getParameterTypes()).getDeclaringClass() != proxyClass) continue;
      }
      catch (NoSuchMethodException e) {
        continue;
      }
      String key = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
      Method known = result.get(key);
      if (known == null || known.getReturnType().isAssignableFrom(m.getReturnType())) result.put(key, m);
    }
    return new ArrayList<>(result.values());
  }

  /**
   * What a getter reads depends only on the type and the getter, so it is worked out once per pair (like the host's
   * description of a DOM type); otherwise every call would walk the type's hierarchy for annotations again.
   */
  private record GetterKey(Type owner, Method getter) {
  }

  private static final Map<GetterKey, Child> getterDescriptions = new java.util.concurrent.ConcurrentHashMap<>();
  private static final Map<Type, List<Child>> typeChildren = new java.util.concurrent.ConcurrentHashMap<>();

  /** What a getter (no parameters) reads. */
  static Child describeGetter(Type ownerType, Method getter) {
    return getterDescriptions.computeIfAbsent(new GetterKey(ownerType, getter), key -> computeGetter(ownerType, getter));
  }

  private static Child computeGetter(Type ownerType, Method getter) {
    Class<?> owner = rawClass(ownerType);
    Type type = returnType(ownerType, getter);
    Class<?> raw = rawClass(type);
    // This stub always names children with the hyphen rule. It does not read @NameStrategy, so an
    // interface that picks another strategy in the host (for example JavaNameStrategy, which keeps
    // the property name as it is) gets hyphenated names here.
    String prop = hyphen(property(getter));
    if (Collection.class.isAssignableFrom(raw)) {
      SubTagsList many = findAnnotation(owner, getter, SubTagsList.class);
      if (many != null) return new Child(ChildKind.COLLECTION, List.of(many.value()), type, getter);
      SubTagList one = findAnnotation(owner, getter, SubTagList.class);
      String tag = one != null && !one.value().isEmpty() ? one.value() : unpluralize(prop);
      return new Child(ChildKind.COLLECTION, List.of(tag), type, getter);
    }
    Attribute attribute = findAnnotation(owner, getter, Attribute.class);
    SubTag subTag = findAnnotation(owner, getter, SubTag.class);
    if (GenericAttributeValue.class.isAssignableFrom(raw)) {
      return new Child(ChildKind.ATTRIBUTE, List.of(attribute != null && !attribute.value().isEmpty() ? attribute.value() : prop), type, getter);
    }
    if (DomElement.class.isAssignableFrom(raw)) {
      return new Child(ChildKind.FIXED, List.of(subTag != null && !subTag.value().isEmpty() ? subTag.value() : prop), type, getter);
    }
    if (attribute != null) {
      return new Child(ChildKind.ATTRIBUTE_TEXT, List.of(attribute.value().isEmpty() ? prop : attribute.value()), type, getter);
    }
    if (subTag != null) {
      return new Child(ChildKind.SUBTAG_TEXT, List.of(subTag.value().isEmpty() ? prop : subTag.value()), type, getter);
    }
    return new Child(ChildKind.TEXT, List.of(), type, getter);
  }

  private static boolean isGetter(Method m) {
    if (m.getParameterCount() != 0 || m.getReturnType() == void.class) return false;
    String n = m.getName();
    return n.startsWith("get") && n.length() > 3 || n.startsWith("is") && n.length() > 2;
  }

  /** The children the getters of the type describe (attributes, single sub-tags and collections of DOM elements). */
  static List<Child> children(Type ownerType) {
    return typeChildren.computeIfAbsent(ownerType, DomModel::computeChildren);
  }

  private static List<Child> computeChildren(Type ownerType) {
    List<Child> result = new ArrayList<>();
    for (Method m : describedMethods(rawClass(ownerType))) {
      if (!isGetter(m)) continue;
      Child child = describeGetter(ownerType, m);
      if (child.kind() == ChildKind.COLLECTION && !DomElement.class.isAssignableFrom(rawClass(collectionElementType(ownerType, m)))) {
        continue;
      }
      if (child.kind() == ChildKind.ATTRIBUTE || child.kind() == ChildKind.FIXED || child.kind() == ChildKind.COLLECTION) result.add(child);
    }
    return result;
  }

  static Method collectionGetterFor(Type ownerType, String tagName) {
    Method best = null;
    Class<?> bestType = null;
    for (Child child : children(ownerType)) {
      if (child.kind() != ChildKind.COLLECTION || !child.names().contains(tagName)) continue;
      Class<?> element = rawClass(collectionElementType(ownerType, child.getter()));
      if (best == null || bestType.isAssignableFrom(element)) {
        best = child.getter();
        bestType = element;
      }
    }
    return best;
  }

  /** The most specific element type among the collections that hold tags of this name. */
  static Type elementTypeForTag(Type ownerType, String tagName) {
    Method getter = collectionGetterFor(ownerType, tagName);
    return getter == null ? null : collectionElementType(ownerType, getter);
  }

  static Method fixedGetterFor(Type ownerType, String tagName) {
    for (Child child : children(ownerType)) {
      if (child.kind() == ChildKind.FIXED && child.names().contains(tagName)) return child.getter();
    }
    return null;
  }

  static Method attributeGetterFor(Type ownerType, String attributeName) {
    for (Child child : children(ownerType)) {
      if (child.kind() == ChildKind.ATTRIBUTE && child.names().contains(attributeName)) return child.getter();
    }
    return null;
  }

  // ---- converters ----

  /** The converter for a value read by {@code getter} of {@code ownerType}: its @Convert, else the one for the value type. */
  static Converter<?> converterFor(Method getter, Type ownerType, Type elementType) {
    Convert convert = getter == null ? null : findAnnotation(rawClass(ownerType), getter, Convert.class);
    if (convert == null) convert = rawClass(elementType).getAnnotation(Convert.class);
    if (convert != null) return instantiate(convert.value());
    Type valueType = GenericValue.class.isAssignableFrom(rawClass(elementType))
                     ? typeArgument(elementType, GenericValue.class, 0) : elementType;
    return DefaultConverters.forType(valueType);
  }

  static Converter<?> instantiate(Class<? extends Converter> converterClass) {
    try {
      Constructor<? extends Converter> constructor = converterClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create converter " + converterClass.getName(), e);
    }
  }

  // ---- serving the calls ----

  static Object invokeDescribed(DomInvocationHandler handler, Method method, Object[] args) {
    String n = method.getName();
    Type ownerType = handler.type;
    if (isGetter(method)) {
      Child child = describeGetter(ownerType, method);
      switch (child.kind()) {
        case ATTRIBUTE:
          return handler.fixedChild(child.names().get(0), child.type(), method, true).getProxy();
        case FIXED:
          return handler.fixedChild(child.names().get(0), child.type(), method, false).getProxy();
        case COLLECTION: {
          Type elementType = collectionElementType(ownerType, method);
          List<Object> result = new ArrayList<>();
          for (XmlTag tag : handler.tagsOf(child.names())) {
            if (DomElement.class.isAssignableFrom(rawClass(elementType))) {
              result.add(handler.listedChild(tag, method).getProxy());
            }
            else {
              result.add(fromText(tag.getValue().getTrimmedText(), method, ownerType, elementType, handler));
            }
          }
          return result;
        }
        default: {
          String text = readText(handler, child);
          Object value = fromText(text, method, ownerType, child.type(), handler);
          return value == null ? primitiveDefault(method.getReturnType()) : value;
        }
      }
    }
    if (n.startsWith("set") && args.length == 1) {
      writeText(handler, method, args[0]);
      return null;
    }
    if (n.startsWith("add") && (args.length == 0 || args.length == 1 && args[0] instanceof Integer)) {
      return add(handler, method, args.length == 0 ? -1 : (Integer) args[0]);
    }
    throw new UnsupportedOperationException("DOM method not described by its name or annotations: " + method);
  }

  private static String readText(DomInvocationHandler handler, Child child) {
    XmlTag tag = handler.getXmlTag();
    if (tag == null) return null;
    switch (child.kind()) {
      case ATTRIBUTE_TEXT:
        return tag.getAttributeValue(child.names().get(0));
      case SUBTAG_TEXT: {
        for (XmlTag sub : tag.getSubTags()) {
          if (nameOf(sub).equals(child.names().get(0))) return sub.getValue().getTrimmedText();
        }
        return null;
      }
      default:
        return tag.getValue().getTrimmedText();
    }
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object fromText(String text, Method getter, Type ownerType, Type valueType, DomInvocationHandler handler) {
    Converter converter = converterFor(getter, ownerType, valueType);
    return converter.fromString(text, new DomInvocationHandler.ConvertContextImpl(handler));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void writeText(DomInvocationHandler handler, Method setter, Object value) {
    Class<?> owner = handler.rawType;
    String prop = property(setter);
    Attribute attribute = findAnnotation(owner, setter, Attribute.class);
    SubTag subTag = findAnnotation(owner, setter, SubTag.class);
    boolean tagValue = findAnnotation(owner, setter, TagValue.class) != null;
    Method getter = null;
    for (String prefix : new String[]{"get", "is"}) {
      try {
        getter = owner.getMethod(prefix + prop);
        break;
      }
      catch (NoSuchMethodException ignored) {
      }
    }
    if (getter != null && attribute == null && subTag == null && !tagValue) {
      attribute = findAnnotation(owner, getter, Attribute.class);
      subTag = findAnnotation(owner, getter, SubTag.class);
    }
    Type valueType = setter.getGenericParameterTypes()[0];
    Converter converter = converterFor(getter != null ? getter : setter, handler.type, resolve(valueType, handler.type));
    String text = value == null ? null : converter.toString(value, new DomInvocationHandler.ConvertContextImpl(handler));
    if (attribute != null) {
      String attributeName = attribute.value().isEmpty() ? hyphen(prop) : attribute.value();
      XmlTag tag = text == null ? handler.getXmlTag() : handler.ensureTagExists();
      if (tag != null) tag.setAttribute(attributeName, text);
    }
    else if (subTag != null) {
      String subTagName = subTag.value().isEmpty() ? hyphen(prop) : subTag.value();
      XmlTag tag = handler.ensureTagExists();
      if (tag == null) return;
      XmlTag sub = null;
      for (XmlTag candidate : tag.getSubTags()) {
        if (nameOf(candidate).equals(subTagName)) {
          sub = candidate;
          break;
        }
      }
      if (text == null) {
        if (sub != null) sub.delete();
      }
      else {
        if (sub == null) sub = tag.addSubTag(tag.createChildTag(subTagName, tag.getNamespace(), "", false), false);
        sub.getValue().setText(text);
      }
    }
    else {
      XmlTag tag = handler.ensureTagExists();
      if (tag != null) tag.getValue().setText(text == null ? "" : text);
    }
    handler.file.changed();
  }

  /** Adds a tag to a collection, before the index-th tag of the collection, else after its last tag, else at the end. */
  private static Object add(DomInvocationHandler handler, Method addMethod, int index) {
    Class<?> owner = handler.rawType;
    String tagName = null;
    List<String> collectionNames = null;
    SubTagsList many = findAnnotation(owner, addMethod, SubTagsList.class);
    SubTagList one = findAnnotation(owner, addMethod, SubTagList.class);
    if (many != null) {
      tagName = many.tagName().isEmpty() ? many.value()[0] : many.tagName();
      collectionNames = List.of(many.value());
    }
    else if (one != null && !one.value().isEmpty()) {
      tagName = one.value();
    }
    else {
      Method getter = collectionGetterForAdd(owner, property(addMethod));
      if (getter != null) {
        Child child = describeGetter(handler.type, getter);
        tagName = child.names().get(0);
        collectionNames = child.names();
      }
      else {
        tagName = hyphen(property(addMethod));
      }
    }
    if (collectionNames == null) collectionNames = List.of(tagName);

    XmlTag parentTag = handler.ensureTagExists();
    if (parentTag == null) throw new IllegalStateException("No tag to add <" + tagName + "> to");
    List<XmlTag> existing = handler.tagsOf(collectionNames);
    // New tags take the parent tag's namespace, and tags are matched by local name only (see
    // nameOf). The host instead picks the namespace of each child from the @Namespace keys of the
    // DOM interface and the namespaces the file description declares.
    XmlTag created = parentTag.createChildTag(tagName, parentTag.getNamespace(), "", false);
    XmlTag added;
    if (index >= 0 && index < existing.size()) {
      added = (XmlTag) parentTag.addBefore(created, existing.get(index));
    }
    else if (!existing.isEmpty()) {
      added = (XmlTag) parentTag.addAfter(created, existing.get(existing.size() - 1));
    }
    else {
      added = parentTag.addSubTag(created, false);
    }
    Method collection = collectionGetterFor(handler.type, tagName);
    if (collection == null) {
      // an add method for a single sub-tag: the new tag is that sub-tag when it is the first of its name
      Method fixed = fixedGetterFor(handler.type, tagName);
      if (fixed != null) {
        DomInvocationHandler single = handler.fixedChild(tagName, returnType(handler.type, fixed), fixed, false);
        if (single.getXmlTag() == added) {
          handler.file.changed();
          return single.getProxy();
        }
      }
    }
    DomInvocationHandler child = handler.listedChild(added, collection, returnType(handler.type, addMethod));
    handler.file.changed();
    return child.getProxy();
  }

  private static Method collectionGetterForAdd(Class<?> owner, String prop) {
    List<String> candidates = new ArrayList<>(List.of("get" + prop + "s", "get" + prop + "es", "get" + prop));
    if (prop.endsWith("y")) candidates.add(0, "get" + prop.substring(0, prop.length() - 1) + "ies");
    for (String candidate : candidates) {
      try {
        Method m = owner.getMethod(candidate);
        if (Collection.class.isAssignableFrom(m.getReturnType())) return m;
      }
      catch (NoSuchMethodException ignored) {
      }
    }
    return null;
  }

  private static final Map<Class<?>, Object> PRIMITIVE_DEFAULTS = new HashMap<>();

  static {
    PRIMITIVE_DEFAULTS.put(boolean.class, false);
    PRIMITIVE_DEFAULTS.put(int.class, 0);
    PRIMITIVE_DEFAULTS.put(long.class, 0L);
    PRIMITIVE_DEFAULTS.put(double.class, 0d);
    PRIMITIVE_DEFAULTS.put(float.class, 0f);
    PRIMITIVE_DEFAULTS.put(short.class, (short) 0);
    PRIMITIVE_DEFAULTS.put(byte.class, (byte) 0);
    PRIMITIVE_DEFAULTS.put(char.class, (char) 0);
  }

  static Object primitiveDefault(Class<?> type) {
    return type.isPrimitive() ? PRIMITIVE_DEFAULTS.get(type) : null;
  }


}

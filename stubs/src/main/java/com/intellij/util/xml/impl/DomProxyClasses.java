// Stand-in for the host's DOM proxy factory: makes, for a DOM interface or abstract class, a subclass whose abstract methods call a handler.
package com.intellij.util.xml.impl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The DOM types of the plug-in are interfaces and abstract classes, so java.lang.reflect.Proxy is not enough: this writes a
 * small class file (version 49, which needs no stack map frames) that extends the type, keeps the handler in a field set
 * before the super constructor runs, and implements each abstract method by handing the handler a {@link Method}
 * describing it. Object's equals, hashCode and toString go to the handler too unless the type defines them.
 */
public final class DomProxyClasses {
  private static final Map<Class<?>, Constructor<?>> constructors = new ConcurrentHashMap<>();
  private static final Map<Class<?>, Method[]> methodTables = new ConcurrentHashMap<>();
  private static final Set<Class<?>> proxyClasses = ConcurrentHashMap.newKeySet();
  private static int counter;

  private DomProxyClasses() {
  }

  /** A new instance of a generated subclass of {@code type} whose abstract methods call {@code handler}. */
  public static Object newInstance(Class<?> type, InvocationHandler handler) {
    try {
      return constructorFor(type).newInstance(handler);
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException re) throw re;
      if (cause instanceof Error er) throw er;
      throw new IllegalStateException(cause);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create a DOM proxy of " + type.getName(), e);
    }
  }

  /** The handler of a proxy made here, or null for any other object. */
  public static DomInvocationHandler handlerOf(Object element) {
    if (element == null || !proxyClasses.contains(element.getClass())) return null;
    try {
      return (DomInvocationHandler) element.getClass().getField("handler").get(element);
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  /** The generated class for a DOM type, to tell which of its methods the handler serves. */
  public static Class<?> proxyClassOf(Class<?> type) {
    return constructorFor(type).getDeclaringClass();
  }

  private static Constructor<?> constructorFor(Class<?> type) {
    Constructor<?> existing = constructors.get(type);
    if (existing != null) return existing;
    synchronized (DomProxyClasses.class) {
      existing = constructors.get(type);
      if (existing != null) return existing;
      try {
        Constructor<?> created = define(type);
        constructors.put(type, created);
        return created;
      }
      catch (ReflectiveOperationException | IOException e) {
        throw new IllegalStateException("Cannot make a DOM proxy class for " + type.getName(), e);
      }
    }
  }

  /** One entry per generated method: the JVM descriptor and the method the handler receives for it. */
  private record Implemented(String name, String descriptor, Class<?>[] parameters, Class<?> returnType, Method primary) {
  }

  private static Constructor<?> define(Class<?> type) throws ReflectiveOperationException, IOException {
    boolean isInterface = type.isInterface();
    Class<?> superclass = isInterface ? Object.class : type;
    List<Implemented> methods = abstractMethods(type);
    String packageName = type.getPackageName();
    String simple = "DomProxy$" + type.getSimpleName() + "$" + (++counter);
    String internalName = (packageName.isEmpty() ? "" : packageName.replace('.', '/') + "/") + simple;

    ClassWriter cw = new ClassWriter();
    int thisClass = cw.classRef(internalName);
    int superClass = cw.classRef(internalName(superclass));
    int interfaceRef = isInterface ? cw.classRef(internalName(type)) : 0;
    int handlerField = cw.fieldRef(internalName, "handler", "Ljava/lang/reflect/InvocationHandler;");
    int methodsField = cw.fieldRef(internalName, "METHODS", "[Ljava/lang/reflect/Method;");
    int superInit = cw.methodRef(internalName(superclass), "<init>", "()V", false);
    int invoke = cw.methodRef("java/lang/reflect/InvocationHandler", "invoke",
                              "(Ljava/lang/Object;Ljava/lang/reflect/Method;[Ljava/lang/Object;)Ljava/lang/Object;", true);
    int objectClass = cw.classRef("java/lang/Object");

    ByteArrayOutputStream methodBytes = new ByteArrayOutputStream();
    DataOutputStream mo = new DataOutputStream(methodBytes);
    int methodCount = 0;

    // constructor: this.handler = handler; super();
    {
      Code code = new Code();
      code.op(0x2a); // aload_0
      code.op(0x2b); // aload_1
      code.op(0xb5).u2(handlerField); // putfield
      code.op(0x2a);
      code.op(0xb7).u2(superInit); // invokespecial
      code.op(0xb1); // return
      writeMethod(cw, mo, Modifier.PUBLIC, "<init>", "(Ljava/lang/reflect/InvocationHandler;)V", code, 3, 2);
      methodCount++;
    }

    for (int index = 0; index < methods.size(); index++) {
      Implemented m = methods.get(index);
      Code code = new Code();
      code.op(0x2a);
      code.op(0xb4).u2(handlerField); // getfield handler
      code.op(0x2a); // proxy
      code.op(0xb2).u2(methodsField); // getstatic METHODS
      code.pushInt(cw, index);
      code.op(0x32); // aaload
      Class<?>[] params = m.parameters();
      int locals = 1;
      if (params.length == 0) {
        code.op(0x01); // aconst_null
      }
      else {
        code.pushInt(cw, params.length);
        code.op(0xbd).u2(objectClass); // anewarray
        int slot = 1;
        for (int i = 0; i < params.length; i++) {
          code.op(0x59); // dup
          code.pushInt(cw, i);
          slot += code.loadAndBox(cw, params[i], slot);
          code.op(0x53); // aastore
        }
        locals = slot;
      }
      code.op(0xb9).u2(invoke).u1(4).u1(0); // invokeinterface
      code.unboxAndReturn(cw, m.returnType());
      int access = Modifier.isProtected(m.primary().getModifiers()) ? Modifier.PROTECTED : Modifier.PUBLIC;
      if (!Modifier.isPublic(m.primary().getModifiers()) && !Modifier.isProtected(m.primary().getModifiers())) access = 0;
      if (m.primary().getDeclaringClass().isInterface()) access = Modifier.PUBLIC;
      writeMethod(cw, mo, access, m.name(), m.descriptor(), code, 12, Math.max(locals, 1));
      methodCount++;
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(out);
    int handlerName = cw.utf8("handler");
    int handlerDesc = cw.utf8("Ljava/lang/reflect/InvocationHandler;");
    int methodsName = cw.utf8("METHODS");
    int methodsDesc = cw.utf8("[Ljava/lang/reflect/Method;");
    o.writeInt(0xCAFEBABE);
    o.writeShort(0);
    o.writeShort(49);
    cw.writePool(o);
    o.writeShort(0x0001 | 0x0010 | 0x0020 | 0x1000); // public final super synthetic
    o.writeShort(thisClass);
    o.writeShort(superClass);
    if (isInterface) {
      o.writeShort(1);
      o.writeShort(interfaceRef);
    }
    else {
      o.writeShort(0);
    }
    o.writeShort(2);
    o.writeShort(0x0001 | 0x0010); // public final handler
    o.writeShort(handlerName);
    o.writeShort(handlerDesc);
    o.writeShort(0);
    o.writeShort(0x0001 | 0x0008); // public static METHODS
    o.writeShort(methodsName);
    o.writeShort(methodsDesc);
    o.writeShort(0);
    o.writeShort(methodCount);
    o.write(methodBytes.toByteArray());
    o.writeShort(0);

    MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(type, MethodHandles.lookup());
    Class<?> proxyClass = lookup.defineClass(out.toByteArray());
    Method[] table = new Method[methods.size()];
    for (int i = 0; i < table.length; i++) table[i] = methods.get(i).primary();
    proxyClass.getField("METHODS").set(null, table);
    methodTables.put(type, table);
    proxyClasses.add(proxyClass);
    return proxyClass.getConstructor(InvocationHandler.class);
  }

  private static void writeMethod(ClassWriter cw, DataOutputStream mo, int access, String name, String descriptor, Code code,
                                  int maxStack, int maxLocals) throws IOException {
    byte[] bytes = code.bytes();
    mo.writeShort(access);
    mo.writeShort(cw.utf8(name));
    mo.writeShort(cw.utf8(descriptor));
    mo.writeShort(1);
    mo.writeShort(cw.utf8("Code"));
    mo.writeInt(2 + 2 + 4 + bytes.length + 2 + 2);
    mo.writeShort(maxStack);
    mo.writeShort(maxLocals);
    mo.writeInt(bytes.length);
    mo.write(bytes);
    mo.writeShort(0);
    mo.writeShort(0);
  }

  // ---- which methods to implement ----

  private static List<Implemented> abstractMethods(Class<?> type) {
    List<Class<?>> classes = new ArrayList<>();
    for (Class<?> c = type.isInterface() ? null : type; c != null; c = c.getSuperclass()) classes.add(c);
    Set<Class<?>> interfaces = new LinkedHashSet<>();
    if (type.isInterface()) collectInterfaces(type, interfaces);
    for (Class<?> c : classes) for (Class<?> i : c.getInterfaces()) collectInterfaces(i, interfaces);
    if (type.isInterface()) classes.add(Object.class);

    Set<String> concrete = new java.util.HashSet<>();
    Set<String> abstractInClass = new java.util.HashSet<>();
    Map<String, Method> declared = new LinkedHashMap<>();
    for (Class<?> c : classes) {
      for (Method m : c.getDeclaredMethods()) {
        if (Modifier.isStatic(m.getModifiers()) || Modifier.isPrivate(m.getModifiers())) continue;
        String key = m.getName() + descriptor(m.getParameterTypes(), m.getReturnType());
        if (Modifier.isAbstract(m.getModifiers())) {
          if (!concrete.contains(key)) {
            abstractInClass.add(key);
            declared.putIfAbsent(key, m);
          }
        }
        else if (!abstractInClass.contains(key)) {
          concrete.add(key);
        }
      }
    }
    for (Class<?> i : interfaces) {
      for (Method m : i.getDeclaredMethods()) {
        if (Modifier.isStatic(m.getModifiers()) || Modifier.isPrivate(m.getModifiers())) continue;
        String key = m.getName() + descriptor(m.getParameterTypes(), m.getReturnType());
        if (m.isDefault()) {
          if (!abstractInClass.contains(key)) concrete.add(key);
        }
        else {
          declared.putIfAbsent(key, m);
        }
      }
    }
    // Object's equals, hashCode and toString go to the handler when nothing below Object defines them.
    for (String name : new String[]{"equals", "hashCode", "toString"}) {
      try {
        Method m = name.equals("equals") ? Object.class.getMethod("equals", Object.class) : Object.class.getMethod(name);
        String key = m.getName() + descriptor(m.getParameterTypes(), m.getReturnType());
        if (!concrete.contains(key) || (classes.size() > 0 && definedOnlyByObject(classes, m))) {
          declared.putIfAbsent(key, m);
          concrete.remove(key);
        }
      }
      catch (NoSuchMethodException ignored) {
      }
    }

    // the handler gets, per name and parameters, the declaration with the most specific return type
    Map<String, Method> primaries = new HashMap<>();
    for (Map.Entry<String, Method> e : declared.entrySet()) {
      if (concrete.contains(e.getKey())) continue;
      Method m = e.getValue();
      String sig = m.getName() + descriptor(m.getParameterTypes(), void.class);
      Method best = primaries.get(sig);
      if (best == null || (best.getReturnType() != m.getReturnType() && best.getReturnType().isAssignableFrom(m.getReturnType()))) {
        primaries.put(sig, m);
      }
    }
    List<Implemented> result = new ArrayList<>();
    for (Map.Entry<String, Method> e : declared.entrySet()) {
      if (concrete.contains(e.getKey())) continue;
      Method m = e.getValue();
      Method primary = primaries.get(m.getName() + descriptor(m.getParameterTypes(), void.class));
      result.add(new Implemented(m.getName(), descriptor(m.getParameterTypes(), m.getReturnType()), m.getParameterTypes(),
                                 m.getReturnType(), primary));
    }
    return result;
  }

  private static boolean definedOnlyByObject(List<Class<?>> classes, Method objectMethod) {
    for (Class<?> c : classes) {
      if (c == Object.class) continue;
      try {
        Method m = c.getDeclaredMethod(objectMethod.getName(), objectMethod.getParameterTypes());
        if (!Modifier.isAbstract(m.getModifiers())) return false;
      }
      catch (NoSuchMethodException ignored) {
      }
    }
    return true;
  }

  private static void collectInterfaces(Class<?> i, Set<Class<?>> into) {
    if (!into.add(i)) return;
    for (Class<?> s : i.getInterfaces()) collectInterfaces(s, into);
  }

  static String internalName(Class<?> c) {
    return c.getName().replace('.', '/');
  }

  static String typeDescriptor(Class<?> c) {
    if (c == void.class) return "V";
    if (c == boolean.class) return "Z";
    if (c == byte.class) return "B";
    if (c == char.class) return "C";
    if (c == short.class) return "S";
    if (c == int.class) return "I";
    if (c == long.class) return "J";
    if (c == float.class) return "F";
    if (c == double.class) return "D";
    if (c.isArray()) return c.getName().replace('.', '/');
    return "L" + internalName(c) + ";";
  }

  static String descriptor(Class<?>[] params, Class<?> returnType) {
    StringBuilder sb = new StringBuilder("(");
    for (Class<?> p : params) sb.append(typeDescriptor(p));
    return sb.append(')').append(typeDescriptor(returnType)).toString();
  }

  // ---- class file pieces ----

  private static final class ClassWriter {
    private final ByteArrayOutputStream pool = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(pool);
    private final Map<String, Integer> entries = new HashMap<>();
    private int count = 1;

    int utf8(String s) {
      return entry("U" + s, () -> {
        out.writeByte(1);
        out.writeUTF(s);
      });
    }

    int classRef(String internalName) {
      int name = utf8(internalName);
      return entry("C" + internalName, () -> {
        out.writeByte(7);
        out.writeShort(name);
      });
    }

    int integer(int value) {
      return entry("I" + value, () -> {
        out.writeByte(3);
        out.writeInt(value);
      });
    }

    private int nameAndType(String name, String descriptor) {
      int n = utf8(name);
      int d = utf8(descriptor);
      return entry("N" + name + ":" + descriptor, () -> {
        out.writeByte(12);
        out.writeShort(n);
        out.writeShort(d);
      });
    }

    int fieldRef(String owner, String name, String descriptor) {
      int c = classRef(owner);
      int nt = nameAndType(name, descriptor);
      return entry("F" + owner + "." + name + ":" + descriptor, () -> {
        out.writeByte(9);
        out.writeShort(c);
        out.writeShort(nt);
      });
    }

    int methodRef(String owner, String name, String descriptor, boolean isInterface) {
      int c = classRef(owner);
      int nt = nameAndType(name, descriptor);
      return entry((isInterface ? "J" : "M") + owner + "." + name + ":" + descriptor, () -> {
        out.writeByte(isInterface ? 11 : 10);
        out.writeShort(c);
        out.writeShort(nt);
      });
    }

    private interface Writer {
      void write() throws IOException;
    }

    private int entry(String key, Writer writer) {
      Integer existing = entries.get(key);
      if (existing != null) return existing;
      try {
        writer.write();
      }
      catch (IOException e) {
        throw new IllegalStateException(e);
      }
      int index = count++;
      entries.put(key, index);
      return index;
    }

    void writePool(DataOutputStream o) throws IOException {
      o.writeShort(count);
      o.write(pool.toByteArray());
    }
  }

  private static final class Code {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    Code op(int opcode) {
      bytes.write(opcode);
      return this;
    }

    Code u1(int value) {
      bytes.write(value & 0xFF);
      return this;
    }

    Code u2(int value) {
      bytes.write((value >> 8) & 0xFF);
      bytes.write(value & 0xFF);
      return this;
    }

    byte[] bytes() {
      return bytes.toByteArray();
    }

    void pushInt(ClassWriter cw, int value) {
      if (value >= -1 && value <= 5) op(0x03 + value); // iconst_<n>
      else if (value >= -128 && value <= 127) op(0x10).u1(value); // bipush
      else if (value >= -32768 && value <= 32767) op(0x11).u2(value); // sipush
      else op(0x13).u2(cw.integer(value)); // ldc_w
    }

    /** Loads the parameter in {@code slot}, boxed; returns the slots it takes. */
    int loadAndBox(ClassWriter cw, Class<?> type, int slot) {
      if (!type.isPrimitive()) {
        op(0x19).u1(slot); // aload
        return 1;
      }
      String box;
      int load;
      int size = 1;
      if (type == long.class) {
        load = 0x16;
        box = "java/lang/Long";
        size = 2;
      }
      else if (type == double.class) {
        load = 0x18;
        box = "java/lang/Double";
        size = 2;
      }
      else if (type == float.class) {
        load = 0x17;
        box = "java/lang/Float";
      }
      else {
        load = 0x15;
        box = type == boolean.class ? "java/lang/Boolean" : type == char.class ? "java/lang/Character" :
              type == byte.class ? "java/lang/Byte" : type == short.class ? "java/lang/Short" : "java/lang/Integer";
      }
      op(load).u1(slot);
      op(0xb8).u2(cw.methodRef(box, "valueOf", "(" + typeDescriptor(type) + ")L" + box + ";", false)); // invokestatic
      return size;
    }

    void unboxAndReturn(ClassWriter cw, Class<?> type) {
      if (type == void.class) {
        op(0x57); // pop
        op(0xb1); // return
        return;
      }
      if (!type.isPrimitive()) {
        op(0xc0).u2(cw.classRef(type.isArray() ? typeDescriptor(type) : internalName(type))); // checkcast
        op(0xb0); // areturn
        return;
      }
      String box;
      int ret;
      if (type == long.class) {
        box = "java/lang/Long";
        ret = 0xad;
      }
      else if (type == double.class) {
        box = "java/lang/Double";
        ret = 0xaf;
      }
      else if (type == float.class) {
        box = "java/lang/Float";
        ret = 0xae;
      }
      else {
        box = type == boolean.class ? "java/lang/Boolean" : type == char.class ? "java/lang/Character" :
              type == byte.class ? "java/lang/Byte" : type == short.class ? "java/lang/Short" : "java/lang/Integer";
        ret = 0xac;
      }
      op(0xc0).u2(cw.classRef(box));
      op(0xb6).u2(cw.methodRef(box, type.getName() + "Value", "()" + typeDescriptor(type), false)); // invokevirtual
      op(ret);
    }
  }
}

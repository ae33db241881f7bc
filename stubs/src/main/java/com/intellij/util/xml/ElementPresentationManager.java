// Stand-in for the host platform's ElementPresentationManager: the name of a DOM element (its @NameValue getter) and its type name.
package com.intellij.util.xml;

import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Method;

public final class ElementPresentationManager {
  private ElementPresentationManager() {
  }

  /**
   * The value of the element's {@link NameValue} getter (the text of a DOM value). A tag with a DOM element is named by
   * that element; another named PSI element by its name.
   */
  public static @Nullable String getElementName(Object element) {
    if (element instanceof XmlTag tag && !(element instanceof DomElement)) {
      DomElement dom = DomManager.getDomManager(tag.getProject()).getDomElement(tag);
      if (dom != null) return getElementName(dom);
    }
    if (element instanceof DomElement) {
      Method getter = nameValueGetter(element.getClass());
      if (getter == null) return null;
      try {
        Object value = getter.invoke(element);
        if (value instanceof GenericValue<?> generic) return generic.getStringValue();
        return value == null ? null : value.toString();
      }
      catch (ReflectiveOperationException e) {
        return null;
      }
    }
    if (element instanceof PsiNamedElement named) return named.getName();
    return null;
  }

  /** The class name split into words: TocElement gives "Toc Element". */
  public static String getTypeNameForObject(Object element) {
    Class<?> type = element.getClass();
    while (type.isSynthetic() || type.getSimpleName().startsWith("DomProxy$")) type = type.getSuperclass() == Object.class
                                                                                       ? type.getInterfaces()[0] : type.getSuperclass();
    String simple = type.getSimpleName();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < simple.length(); i++) {
      char c = simple.charAt(i);
      if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(simple.charAt(i - 1))) sb.append(' ');
      sb.append(c);
    }
    return sb.toString();
  }

  private static Method nameValueGetter(Class<?> type) {
    for (Method m : type.getMethods()) {
      if (m.getParameterCount() != 0) continue;
      if (hasNameValue(type, m)) return m;
    }
    return null;
  }

  private static boolean hasNameValue(Class<?> type, Method method) {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      if (declares(c, method)) return true;
      for (Class<?> i : c.getInterfaces()) if (declaresInInterfaces(i, method)) return true;
    }
    return false;
  }

  private static boolean declaresInInterfaces(Class<?> i, Method method) {
    if (declares(i, method)) return true;
    for (Class<?> s : i.getInterfaces()) if (declaresInInterfaces(s, method)) return true;
    return false;
  }

  private static boolean declares(Class<?> c, Method method) {
    try {
      return c.getDeclaredMethod(method.getName()).isAnnotationPresent(NameValue.class);
    }
    catch (NoSuchMethodException e) {
      return false;
    }
  }
}

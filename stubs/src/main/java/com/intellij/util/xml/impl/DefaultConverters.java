// Stand-in for the host's built-in DOM converters: the converter for a value type when the getter declares none.
package com.intellij.util.xml.impl;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.ElementPresentationManager;
import com.intellij.util.xml.NamedEnum;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** Text, booleans, numbers, enums (a NamedEnum by its value, others by constant name) and DOM elements of the file by name. */
final class DefaultConverters {
  private DefaultConverters() {
  }

  static Converter<?> forType(Type type) {
    Class<?> raw = DomModel.rawClass(type);
    if (raw == String.class || raw == Object.class || raw == CharSequence.class) return TEXT;
    if (raw == Boolean.class || raw == boolean.class) return BOOLEAN;
    if (raw == Integer.class || raw == int.class) return number(Integer::valueOf);
    if (raw == Long.class || raw == long.class) return number(Long::valueOf);
    if (raw == Double.class || raw == double.class) return number(Double::valueOf);
    if (raw == Float.class || raw == float.class) return number(Float::valueOf);
    if (raw == Short.class || raw == short.class) return number(Short::valueOf);
    if (raw.isEnum()) return enumConverter(raw);
    if (DomElement.class.isAssignableFrom(raw)) return domConverter(raw);
    return NONE;
  }

  private static final Converter<String> TEXT = new Converter<>() {
    @Override
    public String fromString(String s, ConvertContext context) {
      return s;
    }

    @Override
    public String toString(String s, ConvertContext context) {
      return s;
    }
  };

  /**
   * Unlike the platform's boolean converter, which is a resolving converter offering true and
   * false for completion, this one is a plain converter and offers no variants.
   */
  private static final Converter<Boolean> BOOLEAN = new Converter<>() {
    @Override
    public Boolean fromString(String s, ConvertContext context) {
      if (s == null) return null;
      if ("true".equalsIgnoreCase(s.trim())) return Boolean.TRUE;
      if ("false".equalsIgnoreCase(s.trim())) return Boolean.FALSE;
      return null;
    }

    @Override
    public String toString(Boolean b, ConvertContext context) {
      return b == null ? null : b.toString();
    }
  };

  /** For value types nothing converts: the value is null, the text written is the object's string; nothing is reported. */
  private static final Converter<Object> NONE = new Converter<>() {
    @Override
    public Object fromString(String s, ConvertContext context) {
      return null;
    }

    @Override
    public String getErrorMessage(String s, ConvertContext context) {
      return null;
    }

    @Override
    public String toString(Object o, ConvertContext context) {
      return o == null ? null : o.toString();
    }
  };

  private static <N extends Number> Converter<N> number(java.util.function.Function<String, N> parse) {
    return new Converter<>() {
      @Override
      public N fromString(String s, ConvertContext context) {
        if (s == null) return null;
        try {
          return parse.apply(s.trim());
        }
        catch (NumberFormatException e) {
          return null;
        }
      }

      @Override
      public String toString(N n, ConvertContext context) {
        return n == null ? null : n.toString();
      }
    };
  }

  /**
   * Unlike the platform's enum conversion, which needs the text to match a constant's text
   * exactly, this stub falls back to a case-insensitive match, so "Yes" finds a constant whose
   * text is "yes".
   */
  private static Converter<Object> enumConverter(Class<?> enumClass) {
    return new Converter<>() {
      @Override
      public Object fromString(String s, ConvertContext context) {
        if (s == null) return null;
        Object[] constants = enumClass.getEnumConstants();
        for (Object constant : constants) {
          if (s.equals(textOf(constant))) return constant;
        }
        for (Object constant : constants) {
          if (s.equalsIgnoreCase(textOf(constant))) return constant;
        }
        return null;
      }

      @Override
      public String toString(Object o, ConvertContext context) {
        return o == null ? null : textOf(o);
      }
    };
  }

  private static String textOf(Object constant) {
    return constant instanceof NamedEnum named ? named.getValue() : ((Enum<?>) constant).name();
  }

  /** A DOM element of the required type in the same file whose name (see ElementPresentationManager) is the text. */
  private static Converter<Object> domConverter(Class<?> elementClass) {
    // Unlike the platform's DomResolveConverter, this is a plain converter rather than a resolving
    // one, so it offers no completion variants.
    return new Converter<>() {
      @Override
      public Object fromString(String s, ConvertContext context) {
        if (s == null) return null;
        DomInvocationHandler handler = DomInvocationHandler.of(context.getInvocationElement());
        if (handler == null) return null;
        List<DomElement> all = new ArrayList<>();
        collect(handler.getFileElement().getRootHandler(), all);
        for (DomElement element : all) {
          if (elementClass.isInstance(element) && s.equals(ElementPresentationManager.getElementName(element))) return element;
        }
        return null;
      }

      @Override
      public String toString(Object o, ConvertContext context) {
        return o == null ? null : ElementPresentationManager.getElementName(o);
      }
    };
  }

  private static void collect(DomInvocationHandler handler, List<DomElement> into) {
    if (handler == null || handler.kind == DomInvocationHandler.Kind.ATTRIBUTE) return;
    if (handler.getXmlTag() == null) return;
    into.add(handler.getProxy());
    for (DomInvocationHandler child : handler.children()) collect(child, into);
  }
}

// Stand-in for the host platform's StandardPatterns: patterns that combine others, and plain object/string patterns.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public class StandardPatterns {
  public static StringPattern string() {
    return new StringPattern();
  }

  public static <T> ObjectPattern.Capture<T> instanceOf(Class<T> aClass) {
    return new ObjectPattern.Capture<>(aClass);
  }

  public static ObjectPattern.Capture<Object> object() {
    return new ObjectPattern.Capture<>(Object.class);
  }

  @SafeVarargs
  public static <E> ElementPattern<E> or(ElementPattern<? extends E>... patterns) {
    // Passing null here makes getAcceptedClass() of the pattern give null in this stub, whereas
    // the platform's or pattern reports Object.class.
    return new ObjectPattern.Capture<E>(new InitialPatternCondition<E>(null) {
      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends E> pattern : patterns) {
          if (pattern.accepts(o, context)) return true;
        }
        return false;
      }
    });
  }

  @SafeVarargs
  public static <E> ElementPattern<E> and(ElementPattern<? extends E>... patterns) {
    return new ObjectPattern.Capture<E>(new InitialPatternCondition<E>(null) {
      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        for (ElementPattern<? extends E> pattern : patterns) {
          if (!pattern.accepts(o, context)) return false;
        }
        return true;
      }
    });
  }

  public static <E> ElementPattern<E> not(ElementPattern<E> pattern) {
    return new ObjectPattern.Capture<E>(new InitialPatternCondition<E>(null) {
      @Override
      public boolean accepts(Object o, ProcessingContext context) {
        return !pattern.accepts(o, context);
      }
    });
  }
}

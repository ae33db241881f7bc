// Stand-in for the host platform's ObjectPattern: a pattern made of an initial class test and added conditions; every
// builder call gives a new pattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T>, Cloneable {
  private final InitialPatternCondition<T> initialCondition;
  private List<PatternCondition<? super T>> conditions = new ArrayList<>();

  protected ObjectPattern(InitialPatternCondition<T> condition) {
    this.initialCondition = condition;
  }

  protected ObjectPattern(Class<T> aClass) {
    this(new InitialPatternCondition<T>(aClass) {
    });
  }

  @Override
  public final boolean accepts(Object o) {
    return accepts(o, new ProcessingContext());
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean accepts(Object o, ProcessingContext context) {
    if (!initialCondition.accepts(o, context)) return false;
    for (PatternCondition<? super T> condition : conditions) {
      if (!((PatternCondition<Object>)condition).accepts(o, context)) return false;
    }
    return true;
  }

  @SuppressWarnings("unchecked")
  public Self with(PatternCondition<? super T> condition) {
    try {
      ObjectPattern<T, Self> copy = (ObjectPattern<T, Self>)clone();
      copy.conditions = new ArrayList<>(conditions);
      copy.conditions.add(condition);
      return (Self)copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public Self without(PatternCondition<? super T> condition) {
    return with(new PatternCondition<T>("without") {
      @Override
      @SuppressWarnings("unchecked")
      public boolean accepts(T t, ProcessingContext context) {
        return !((PatternCondition<Object>)condition).accepts(t, context);
      }
    });
  }

  public Self and(ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("and") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return pattern.accepts(t, context);
      }
    });
  }

  public Self andNot(ElementPattern<?> pattern) {
    return with(new PatternCondition<T>("andNot") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return !pattern.accepts(t, context);
      }
    });
  }

  public Self andOr(ElementPattern<?>... patterns) {
    return with(new PatternCondition<T>("andOr") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (ElementPattern<?> pattern : patterns) {
          if (pattern.accepts(t, context)) return true;
        }
        return false;
      }
    });
  }

  public Self equalTo(T value) {
    return with(new PatternCondition<T>("equalTo") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t.equals(value);
      }
    });
  }

  @SafeVarargs
  public final Self oneOf(T... values) {
    List<T> list = Arrays.asList(values);
    return with(new PatternCondition<T>("oneOf") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return list.contains(t);
      }
    });
  }

  /** A pattern of any object of the class. */
  public static class Capture<T> extends ObjectPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }

    public Capture(InitialPatternCondition<T> condition) {
      super(condition);
    }
  }
}

// Stand-in for the host platform's JBIterable: an iterable with filter/first helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class JBIterable<T> implements Iterable<T> {
  private final Supplier<Iterator<T>> iterators;

  protected JBIterable(Supplier<Iterator<T>> iterators) {
    this.iterators = iterators;
  }

  /**
   * A null argument fails here once the result is iterated, while the platform's from gives an
   * empty iterable for null.
   */
  public static <T> JBIterable<T> from(Iterable<? extends T> iterable) {
    return new JBIterable<>(() -> {
      Iterator<? extends T> it = iterable.iterator();
      return new Iterator<T>() {
        @Override
        public boolean hasNext() {
          return it.hasNext();
        }

        @Override
        public T next() {
          return it.next();
        }
      };
    });
  }

  @Override
  public Iterator<T> iterator() {
    return iterators.get();
  }

  public JBIterable<T> filter(Condition<? super T> condition) {
    return new JBIterable<>(() -> {
      Iterator<T> it = iterator();
      return new Iterator<T>() {
        private T next;
        private boolean ready;

        @Override
        public boolean hasNext() {
          while (!ready && it.hasNext()) {
            T candidate = it.next();
            if (condition.value(candidate)) {
              next = candidate;
              ready = true;
            }
          }
          return ready;
        }

        @Override
        public T next() {
          if (!hasNext()) throw new java.util.NoSuchElementException();
          ready = false;
          return next;
        }
      };
    });
  }

  /** The first element, or null when there is none. */
  public T first() {
    Iterator<T> it = iterator();
    return it.hasNext() ? it.next() : null;
  }

  public List<T> toList() {
    List<T> result = new ArrayList<>();
    for (T t : this) result.add(t);
    return result;
  }

  public boolean isEmpty() {
    return !iterator().hasNext();
  }
}

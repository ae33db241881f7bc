// Stand-in for the host platform's LeafOccurrenceMapper: turns a found word into results (references, usages).
package com.intellij.model.search;

import com.intellij.model.Pointer;

import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

@FunctionalInterface
public interface LeafOccurrenceMapper<R> {
  Collection<? extends R> mapOccurrence(LeafOccurrence occurrence);

  /** A mapper that hands the pointed-to value and the occurrence to the function (nothing once the value is gone). */
  static <T, R> LeafOccurrenceMapper<R> withPointer(Pointer<? extends T> pointer,
                                                    BiFunction<? super T, ? super LeafOccurrence, ? extends Collection<? extends R>> mapper) {
    return occurrence -> {
      T value = pointer.dereference();
      return value == null ? List.of() : mapper.apply(value, occurrence);
    };
  }
}

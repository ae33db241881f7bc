// Stand-in for the host platform's ObservableProperty: a value whose changes can be listened to.
package com.intellij.openapi.observable.properties;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface ObservableProperty<T> {
  T get();

  void afterChange(Function1<? super T, Unit> listener);
}

// Stand-in for the host platform's ComponentPredicate: a condition on components (e.g. a check box being selected) that tells listeners when it changes.
package com.intellij.ui.layout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class ComponentPredicate {
  public abstract boolean invoke();

  public abstract void addListener(Function1<? super Boolean, Unit> listener);
}

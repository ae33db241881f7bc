// Stand-in for the host platform's QuickFixActionRegistrar: takes the fixes offered for an unresolved reference.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.intention.IntentionAction;

import java.util.ArrayList;
import java.util.List;

public class QuickFixActionRegistrar {
  private final List<IntentionAction> actions = new ArrayList<>();

  public void register(IntentionAction action) {
    actions.add(action);
  }

  public List<IntentionAction> getActions() {
    return actions;
  }
}

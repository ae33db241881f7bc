// Stand-in for the host platform's IntentionManagerSettings: the registered intentions with their category and
// description (intentionDescriptions/CLASS/description.html).
package com.intellij.codeInsight.intention.impl.config;

import com.intellij.codeInsight.intention.IntentionManager;

import java.util.ArrayList;
import java.util.List;

public final class IntentionManagerSettings {
  private static final IntentionManagerSettings INSTANCE = new IntentionManagerSettings();

  public static IntentionManagerSettings getInstance() {
    return INSTANCE;
  }

  public List<IntentionActionMetaData> getMetaData() {
    List<IntentionActionMetaData> result = new ArrayList<>();
    for (IntentionActionWrapper action : IntentionManager.getInstance().getRegisteredIntentions()) {
      result.add(new IntentionActionMetaData(action, action.getCategories()));
    }
    return result;
  }
}

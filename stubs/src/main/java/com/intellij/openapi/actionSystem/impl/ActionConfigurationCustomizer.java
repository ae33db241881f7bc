// Stand-in for the host platform's ActionConfigurationCustomizer: an extension that adjusts the registered actions once they are loaded.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionManager;

public interface ActionConfigurationCustomizer {
  void customize(ActionManager actionManager);
}

// Stand-in for the host platform's TemplateContext: which context types a template is switched on or off for.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;

import java.util.HashMap;
import java.util.Map;

public class TemplateContext {
  private final Map<TemplateContextType, Boolean> enabled = new HashMap<>();

  public void setEnabled(TemplateContextType contextType, boolean value) {
    enabled.put(contextType, value);
  }

  public boolean isEnabled(TemplateContextType contextType) {
    return enabled.getOrDefault(contextType, false);
  }
}

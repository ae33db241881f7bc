// Stand-in for the host platform's TemplateSettings: the stored live templates (none are bundled here).
package com.intellij.codeInsight.template.impl;

import java.util.ArrayList;
import java.util.List;

public final class TemplateSettings {
  private static final TemplateSettings INSTANCE = new TemplateSettings();
  private final List<TemplateImpl> templates = new ArrayList<>();

  public static TemplateSettings getInstance() {
    return INSTANCE;
  }

  public List<TemplateImpl> getTemplates() {
    return templates;
  }

  public void addTemplate(TemplateImpl template) {
    templates.add(template);
  }
}

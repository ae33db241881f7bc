// Stand-in for the host platform's TemplateImpl: a template as stored in the template settings.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;

public class TemplateImpl extends Template {
  public TemplateImpl(String key, String group) {
    super(key, group);
  }
}

// Stand-in for the host platform's TemplateEditingListener: told when a started template is finished.
package com.intellij.codeInsight.template;

public interface TemplateEditingListener {
  void templateFinished(Template template, boolean brokenOff);
}

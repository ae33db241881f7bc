// Stand-in for the host platform's TemplateEditingAdapter: a template listener that does nothing unless overridden.
package com.intellij.codeInsight.template;

public abstract class TemplateEditingAdapter implements TemplateEditingListener {
  @Override
  public void templateFinished(Template template, boolean brokenOff) {
  }
}

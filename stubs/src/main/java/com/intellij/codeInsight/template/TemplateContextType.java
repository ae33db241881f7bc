// Stand-in for the host platform's TemplateContextType: a kind of place where live templates apply.
package com.intellij.codeInsight.template;

public abstract class TemplateContextType {
  private final String presentableName;

  protected TemplateContextType(String presentableName) {
    this.presentableName = presentableName;
  }

  public String getPresentableName() {
    return presentableName;
  }

  public abstract boolean isInContext(TemplateActionContext templateActionContext);
}

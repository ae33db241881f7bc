// Stand-in for the host platform's WebEditorOptions: the XML/HTML editing switches (their defaults).
package com.intellij.application.options.editor;

public final class WebEditorOptions {
  private static final WebEditorOptions INSTANCE = new WebEditorOptions();
  private boolean automaticallyInsertRequiredAttributes = true;
  private boolean automaticallyInsertRequiredSubTags = true;
  private boolean automaticallyInsertClosingTag = true;

  public static WebEditorOptions getInstance() {
    return INSTANCE;
  }

  public boolean isAutomaticallyInsertRequiredAttributes() {
    return automaticallyInsertRequiredAttributes;
  }

  public void setAutomaticallyInsertRequiredAttributes(boolean value) {
    automaticallyInsertRequiredAttributes = value;
  }

  public boolean isAutomaticallyInsertRequiredSubTags() {
    return automaticallyInsertRequiredSubTags;
  }

  public void setAutomaticallyInsertRequiredSubTags(boolean value) {
    automaticallyInsertRequiredSubTags = value;
  }

  public boolean isAutomaticallyInsertClosingTag() {
    return automaticallyInsertClosingTag;
  }

  /**
   * This stub always returns true and gives closing-tag insertion no setter; the platform lets
   * both options be changed.
   */
  public boolean isAutomaticallyStartAttribute() {
    return true;
  }
}

// Stand-in for the host platform's ActionStub: an action registered by the descriptor and not loaded yet, known by its id and class name.
package com.intellij.openapi.actionSystem;

public class ActionStub extends AnAction {
  private final String id;
  private final String className;

  public ActionStub(String id, String className) {
    this.id = id;
    this.className = className;
  }

  public String getId() {
    return id;
  }

  public String getClassName() {
    return className;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    throw new UnsupportedOperationException("Action stub " + id + " is not loaded");
  }
}

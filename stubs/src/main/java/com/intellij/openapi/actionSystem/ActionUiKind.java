// Stand-in for the host platform's ActionUiKind: what kind of UI an action event comes from.
package com.intellij.openapi.actionSystem;

public interface ActionUiKind {
  ActionUiKind NONE = new ActionUiKind() {
    @Override public String toString() { return "NONE"; }
  };
  ActionUiKind TOOLBAR = new ActionUiKind() {
    @Override public String toString() { return "TOOLBAR"; }
  };
  ActionUiKind POPUP = new ActionUiKind() {
    @Override public String toString() { return "POPUP"; }
  };
}

// Stand-in for the host platform's ToolWindowContentUiType: how a tool window shows its tabs.
package com.intellij.openapi.wm;

public enum ToolWindowContentUiType {
  TABBED, COMBO
}

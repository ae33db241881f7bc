// Stand-in for the host platform's ActionPlaces: names of the places an action is invoked from.
package com.intellij.openapi.actionSystem;

public final class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String TOOLWINDOW_TITLE = "ToolwindowTitle";
  public static final String TOOLWINDOW_POPUP = "ToolwindowPopup";
  public static final String TOOLWINDOW_CONTENT = "ToolwindowContent";
  public static final String POPUP = "popup";
  public static final String MAIN_MENU = "MainMenu";
  public static final String EDITOR_POPUP = "EditorPopup";
  public static final String PROJECT_VIEW_POPUP = "ProjectViewPopup";

  public static String getPopupPlace(String place) {
    return "popup@" + place;
  }
}

// Stand-in for the host platform's StatusBar: the line of status text of a frame.
package com.intellij.openapi.wm;

public interface StatusBar {
  String getInfo();

  void setInfo(String text);
}

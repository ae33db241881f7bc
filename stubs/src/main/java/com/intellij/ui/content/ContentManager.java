// Stand-in for the host platform's ContentManager: the tabs of a tool window.
package com.intellij.ui.content;

import javax.swing.JComponent;
import java.util.List;

public interface ContentManager {
  void addContent(Content content);

  boolean removeContent(Content content, boolean dispose);

  void removeAllContents(boolean dispose);

  Content[] getContents();

  List<Content> getContentsRecursively();

  int getContentCount();

  Content getSelectedContent();

  void setSelectedContent(Content content);

  Content findContent(String displayName);

  ContentFactory getFactory();

  JComponent getComponent();
}

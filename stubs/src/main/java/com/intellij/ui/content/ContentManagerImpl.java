// Stand-in for the host platform's content manager implementation: the tabs of a tool window in a JTabbedPane, each with the
// buttons the registered tab action providers give it.
package com.intellij.ui.content;

import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabAction;
import com.intellij.openapi.wm.impl.content.tabActions.ContentTabActionProvider;
import host.Extensions;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentManagerImpl implements ContentManager {
  private final List<Content> contents = new ArrayList<>();
  private final JTabbedPane tabs = new JTabbedPane();
  private final Map<Content, List<ContentTabAction>> tabActions = new java.util.HashMap<>();

  @Override
  public void addContent(Content content) {
    contents.add(content);
    if (content instanceof ContentImpl impl) impl.manager = this;
    tabs.addTab(content.getDisplayName() == null ? "" : content.getDisplayName(), content.getComponent());
    List<ContentTabAction> buttons = new ArrayList<>();
    for (Object provider : Extensions.instances("com.intellij.contentTabActionProvider")) {
      if (provider instanceof ContentTabActionProvider tabActionProvider) buttons.addAll(tabActionProvider.createTabActions(content));
    }
    tabActions.put(content, buttons);
    if (contents.size() == 1) setSelectedContent(content);
  }

  @Override
  public boolean removeContent(Content content, boolean dispose) {
    int index = contents.indexOf(content);
    if (index < 0) return false;
    // Removal fires no listener events here, while the platform notifies its content manager
    // listeners of removals and selection changes.
    contents.remove(index);
    tabs.removeTabAt(index);
    tabActions.remove(content);
    if (dispose && content.getDisposer() != null) Disposer.dispose(content.getDisposer());
    return true;
  }

  @Override
  public void removeAllContents(boolean dispose) {
    for (Content content : getContents()) removeContent(content, dispose);
  }

  @Override public Content[] getContents() { return contents.toArray(new Content[0]); }
  /**
   * This is a flat copy; the platform's version also yields contents nested inside tabbed
   * contents.
   */
  @Override public List<Content> getContentsRecursively() { return List.copyOf(contents); }
  @Override public int getContentCount() { return contents.size(); }

  @Override
  public Content getSelectedContent() {
    int index = tabs.getSelectedIndex();
    return index < 0 ? null : contents.get(index);
  }

  @Override
  public void setSelectedContent(Content content) {
    int index = contents.indexOf(content);
    if (index >= 0) tabs.setSelectedIndex(index);
  }

  @Override
  public Content findContent(String displayName) {
    for (Content content : contents) if (displayName.equals(content.getDisplayName())) return content;
    return null;
  }

  /** The buttons of a tab (those shown are the available ones). */
  public List<ContentTabAction> getTabActions(Content content) {
    return tabActions.getOrDefault(content, List.of());
  }

  @Override public ContentFactory getFactory() { return ContentFactory.getInstance(); }
  @Override public JComponent getComponent() { return tabs; }

  void titleChanged(Content content) {
    int index = contents.indexOf(content);
    if (index >= 0) tabs.setTitleAt(index, content.getDisplayName());
  }
}

// Stand-in for the host platform's DnDDragStartBean: the object a drag carries.
package com.intellij.ide.dnd;

public class DnDDragStartBean {
  private final Object attached;

  public DnDDragStartBean(Object attached) {
    this.attached = attached;
  }

  public Object getAttachedObject() {
    return attached;
  }
}

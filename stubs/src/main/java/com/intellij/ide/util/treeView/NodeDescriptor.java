// Stand-in for the host platform's NodeDescriptor: what a tree shows for one element (its project, parent, element and look).
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor<?> myParentDescriptor;
  protected String myName;
  private Icon myClosedIcon;

  public NodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  public NodeDescriptor<?> getParentDescriptor() {
    return myParentDescriptor;
  }

  public Project getProject() {
    return myProject;
  }

  /** Brings the look up to date; true when it changed. */
  public abstract boolean update();

  public abstract E getElement();

  public Icon getIcon() {
    return myClosedIcon;
  }

  public void setIcon(Icon icon) {
    myClosedIcon = icon;
  }

  @Override
  public String toString() {
    return myName;
  }
}

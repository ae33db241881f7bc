// Stand-in for the host platform's SimpleNode: a tree node that is its own element and descriptor, with children and a template presentation.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.openapi.project.Project;

import java.awt.event.InputEvent;

public abstract class SimpleNode extends PresentableNodeDescriptor<Object> {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];

  protected SimpleNode(Project project, NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  protected SimpleNode(SimpleNode parent) {
    this(parent == null ? null : parent.getProject(), parent);
  }

  protected SimpleNode() {
    this((Project) null, null);
  }

  public abstract SimpleNode[] getChildren();

  public SimpleNode getParent() {
    return (SimpleNode) getParentDescriptor();
  }

  @Override
  public Object getElement() {
    return this;
  }

  public String getName() {
    return getPresentation().getPresentableText();
  }

  /** The look is the template presentation, which subclasses fill. */
  @Override
  protected void update(PresentationData presentation) {
    presentation.copyFrom(getTemplatePresentation());
  }

  @Override
  public PresentationData getTemplatePresentation() {
    return super.getTemplatePresentation();
  }

  public boolean isAlwaysLeaf() {
    return false;
  }

  public void handleDoubleClickOrEnter(SimpleTree tree, InputEvent inputEvent) {
  }
}

// Stand-in for the host platform's PresentableNodeDescriptor: a node descriptor whose look is kept in a PresentationData.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Objects;

public abstract class PresentableNodeDescriptor<E> extends NodeDescriptor<E> {
  private PresentationData myTemplatePresentation;
  private PresentationData myUpdatedPresentation;

  protected PresentableNodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  @Override
  public boolean update() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    String oldText = myUpdatedPresentation == null ? null : myUpdatedPresentation.getPresentableText();
    myUpdatedPresentation = presentation;
    myName = presentation.getPresentableText();
    setIcon(presentation.getIcon());
    // Only a change of the presentable text counts here, unlike the platform, which compares the
    // whole presentation, so a changed icon or location there also returns true.
    return !Objects.equals(oldText, myName);
  }

  protected abstract void update(PresentationData presentation);

  public PresentationData getPresentation() {
    if (myUpdatedPresentation == null) update();
    return myUpdatedPresentation;
  }

  protected PresentationData getTemplatePresentation() {
    if (myTemplatePresentation == null) myTemplatePresentation = new PresentationData();
    return myTemplatePresentation;
  }
}

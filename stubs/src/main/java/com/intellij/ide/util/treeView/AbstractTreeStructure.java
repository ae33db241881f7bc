// Stand-in for the host platform's AbstractTreeStructure: the elements of a tree (root, children, parent) and their descriptors.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.psi.PsiDocumentManager;

public abstract class AbstractTreeStructure {
  public abstract Object getRootElement();

  public abstract Object[] getChildElements(Object element);

  public abstract Object getParentElement(Object element);

  public abstract NodeDescriptor<?> createDescriptor(Object element, NodeDescriptor<?> parentDescriptor);

  public abstract void commit();

  public abstract boolean hasSomethingToCommit();

  public ActionCallback asyncCommit() {
    if (hasSomethingToCommit()) commit();
    return ActionCallback.DONE;
  }

  // Commits the project's documents; the callback is done once they are committed.
  protected static ActionCallback asyncCommitDocuments(Project project) {
    ActionCallback callback = new ActionCallback();
    PsiDocumentManager.getInstance(project).performWhenAllCommitted(callback::setDone);
    return callback;
  }
}

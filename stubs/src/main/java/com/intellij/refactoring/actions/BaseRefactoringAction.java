// Stand-in for the host platform's BaseRefactoringAction: an action that runs a refactoring handler on the elements of
// its context.
package com.intellij.refactoring.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

public abstract class BaseRefactoringAction extends AnAction {
  protected abstract boolean isAvailableInEditorOnly();

  protected abstract boolean isEnabledOnElements(PsiElement[] elements);

  protected abstract RefactoringActionHandler getHandler(DataContext dataContext);

  @Override
  public void update(AnActionEvent e) {
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    // Enabled only from the context's single PSI element, unlike the platform's action, which also
    // considers the editor, the file and selected element arrays.
    e.getPresentation().setEnabled(element != null && isEnabledOnElements(new PsiElement[]{element}));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    RefactoringActionHandler handler = getHandler(e.getDataContext());
    if (handler == null) return;
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    if (editor != null) handler.invoke(project, editor, file, e.getDataContext());
    else if (!isAvailableInEditorOnly()) {
      PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
      if (element != null) handler.invoke(project, new PsiElement[]{element}, e.getDataContext());
    }
  }
}

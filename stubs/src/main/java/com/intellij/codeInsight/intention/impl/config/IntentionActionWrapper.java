// Stand-in for the host platform's IntentionActionWrapper: a registered intention with its registration (category).
package com.intellij.codeInsight.intention.impl.config;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class IntentionActionWrapper implements IntentionAction {
  private final IntentionAction delegate;
  private final String[] categories;

  public IntentionActionWrapper(IntentionAction delegate, String[] categories) {
    this.delegate = delegate;
    this.categories = categories;
  }

  public IntentionAction getDelegate() {
    return delegate;
  }

  public String[] getCategories() {
    return categories;
  }

  @Override
  public String getText() {
    return delegate.getText();
  }

  @Override
  public String getFamilyName() {
    return delegate.getFamilyName();
  }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return delegate.isAvailable(project, editor, file);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    delegate.invoke(project, editor, file);
  }

  /**
   * generatePreview and getFileModifierForPreview are not forwarded, so they give the interface
   * defaults; the platform's wrapper forwards them to the delegate.
   */
  @Override
  public boolean startInWriteAction() {
    return delegate.startInWriteAction();
  }
}

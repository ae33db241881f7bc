// Stand-in for the host platform's RenamePsiElementProcessor: customizes renaming of the elements it can process; the
// processors the plug-in descriptor registers (<renamePsiElementProcessor>) come before the default one.
package com.intellij.refactoring.rename;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;
import host.Extensions;

import java.util.Map;

public class RenamePsiElementProcessor {
  public static final RenamePsiElementProcessor DEFAULT = new RenamePsiElementProcessor() {
    @Override
    public boolean canProcessElement(PsiElement element) {
      return true;
    }
  };

  public static RenamePsiElementProcessor forElement(PsiElement element) {
    for (Object o : Extensions.instances("com.intellij.renamePsiElementProcessor")) {
      if (o instanceof RenamePsiElementProcessor processor && processor.canProcessElement(element)) return processor;
    }
    return DEFAULT;
  }

  public boolean canProcessElement(PsiElement element) {
    return false;
  }

  public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames) {
  }

  public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener) {
    RenameUtil.doRenameGenericNamedElement(element, newName, usages, listener);
  }

  /**
   * The dialog has no window: performRename renames at once, whereas the platform's dialog asks
   * the user for the name first.
   */
  public RenameDialog createDialog(Project project, PsiElement element, PsiElement nameSuggestionContext, Editor editor) {
    return new RenameDialog(project, element, nameSuggestionContext);
  }
}

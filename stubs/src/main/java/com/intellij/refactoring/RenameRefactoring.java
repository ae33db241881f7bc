// Stand-in for the host platform's RenameRefactoring: renames an element and the references to it. findUsages gives the
// references (from a reference search in the project); doRefactoring renames them, then the element.
package com.intellij.refactoring;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.List;

public class RenameRefactoring {
  private final PsiElement element;
  private final String newName;

  public RenameRefactoring(PsiElement element, String newName) {
    this.element = element;
    this.newName = newName;
  }

  public PsiElement getElement() {
    return element;
  }

  public String getNewName() {
    return newName;
  }

  public UsageInfo[] findUsages() {
    List<UsageInfo> usages = new ArrayList<>();
    for (PsiReference reference : ReferencesSearch.search(element, GlobalSearchScope.projectScope(element.getProject())).findAll()) {
      usages.add(new UsageInfo(reference));
    }
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  public void doRefactoring(UsageInfo[] usages) {
    WriteCommandAction.runWriteCommandAction(element.getProject(), () -> {
      for (UsageInfo usage : usages) {
        if (usage.getReference() != null && usage.isValid()) usage.getReference().handleElementRename(newName);
      }
      if (element instanceof PsiNamedElement named) named.setName(newName);
      else if (element instanceof com.intellij.psi.PsiFileSystemItem item) item.setName(newName);
    });
  }

  public void run() {
    doRefactoring(findUsages());
  }
}

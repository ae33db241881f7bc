// Stand-in for the host platform's RenameRefactoring: renames an element and the references to it. The rename processor
// for the element (RenamePsiElementProcessor.forElement) may add elements renamed with it; findUsages gives the references
// to each (from a reference search in the project); doRefactoring hands each element with its usages to its processor.
package com.intellij.refactoring;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.usageView.UsageInfo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RenameRefactoring {
  private final PsiElement element;
  private final String newName;
  private Map<PsiElement, String> allRenames;
  /** The element each found usage refers to. */
  private final Map<UsageInfo, PsiElement> usageTargets = new IdentityHashMap<>();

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

  /** The elements renamed together with their new names: the element first, then those its processor adds. */
  private Map<PsiElement, String> allRenames() {
    if (allRenames == null) {
      allRenames = new LinkedHashMap<>();
      allRenames.put(element, newName);
      RenamePsiElementProcessor.forElement(element).prepareRenaming(element, newName, allRenames);
    }
    return allRenames;
  }

  public UsageInfo[] findUsages() {
    List<UsageInfo> usages = new ArrayList<>();
    // References at the same place (from several providers) make one usage, renamed once.
    Map<PsiElement, List<com.intellij.openapi.util.TextRange>> places = new IdentityHashMap<>();
    for (PsiElement renamed : allRenames().keySet()) {
      for (PsiReference reference : ReferencesSearch.search(renamed, GlobalSearchScope.projectScope(element.getProject())).findAll()) {
        List<com.intellij.openapi.util.TextRange> ranges = places.computeIfAbsent(reference.getElement(), e -> new ArrayList<>());
        if (ranges.contains(reference.getRangeInElement())) continue;
        ranges.add(reference.getRangeInElement());
        UsageInfo usage = new UsageInfo(reference);
        usageTargets.put(usage, renamed);
        usages.add(usage);
      }
    }
    return usages.toArray(UsageInfo.EMPTY_ARRAY);
  }

  public void doRefactoring(UsageInfo[] usages) {
    WriteCommandAction.runWriteCommandAction(element.getProject(), () -> {
      for (Map.Entry<PsiElement, String> rename : allRenames().entrySet()) {
        List<UsageInfo> own = new ArrayList<>();
        for (UsageInfo usage : usages) {
          if (usageTargets.getOrDefault(usage, element) == rename.getKey()) own.add(usage);
        }
        RenamePsiElementProcessor.forElement(rename.getKey())
          .renameElement(rename.getKey(), rename.getValue(), own.toArray(UsageInfo.EMPTY_ARRAY), null);
      }
    });
  }

  public void run() {
    doRefactoring(findUsages());
  }
}

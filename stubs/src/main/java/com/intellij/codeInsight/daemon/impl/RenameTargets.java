// Stand-in for the host's rename of symbols: collects the usages the registered rename searchers (<renameUsageSearcher>)
// find for a target and applies the file operations their updaters give for the new name, once for each place.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.rename.api.FileOperation;
import com.intellij.refactoring.rename.api.ModifiableRenameUsage;
import com.intellij.refactoring.rename.api.PsiModifiableRenameUsage;
import com.intellij.refactoring.rename.api.RenameTarget;
import com.intellij.refactoring.rename.api.RenameUsage;
import com.intellij.refactoring.rename.api.RenameUsageSearchParameters;
import com.intellij.refactoring.rename.api.RenameUsageSearcher;
import com.intellij.util.Query;
import com.intellij.util.text.StringOperation;
import host.Extensions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RenameTargets {
  private RenameTargets() {
  }

  /** Renames the target's usages; the number of file operations applied. */
  public static int rename(Project project, RenameTarget target, String newName) {
    SearchScope scope = target.getMaximalSearchScope() != null ? target.getMaximalSearchScope() : GlobalSearchScope.projectScope(project);
    RenameUsageSearchParameters parameters = new RenameUsageSearchParameters() {
      @Override
      public Project getProject() {
        return project;
      }

      @Override
      public RenameTarget getTarget() {
        return target;
      }

      @Override
      public SearchScope getSearchScope() {
        return scope;
      }
    };
    // Each file updater is handed its usages in one batch; usages at the same place of a file (found by several
    // searches) are one usage, changed once.
    Map<ModifiableRenameUsage.FileUpdater, List<ModifiableRenameUsage>> byUpdater = new LinkedHashMap<>();
    Set<List<Object>> places = new HashSet<>();
    for (Object o : Extensions.instances("com.intellij.renameUsageSearcher")) {
      if (!(o instanceof RenameUsageSearcher searcher)) continue;
      for (Query<? extends RenameUsage> query : searcher.collectSearchRequests(parameters)) {
        for (RenameUsage usage : query.findAll()) {
          if (usage instanceof PsiModifiableRenameUsage psiUsage && !places.add(List.of(psiUsage.getFile(), psiUsage.getRange()))) continue;
          if (usage instanceof ModifiableRenameUsage modifiable && modifiable.getFileUpdater() != null) {
            byUpdater.computeIfAbsent(modifiable.getFileUpdater(), updater -> new ArrayList<>()).add(modifiable);
          }
        }
      }
    }
    List<FileOperation> operations = new ArrayList<>();
    byUpdater.forEach((updater, usages) -> operations.addAll(updater.prepareFileUpdateBatch(usages, newName)));
    WriteCommandAction.runWriteCommandAction(project, () -> apply(project, operations));
    return operations.size();
  }

  private static void apply(Project project, List<FileOperation> operations) {
    // The edits of a file all together, from its end back, so that the ranges found before the first edit stay right.
    Map<com.intellij.psi.PsiFile, List<StringOperation>> editsByFile = new LinkedHashMap<>();
    for (FileOperation operation : operations) {
      if (operation instanceof FileOperation.ModifyFile modify) {
        editsByFile.computeIfAbsent(modify.getFile(), file -> new ArrayList<>()).addAll(modify.getModifications());
      }
    }
    for (Map.Entry<com.intellij.psi.PsiFile, List<StringOperation>> entry : editsByFile.entrySet()) {
      Document document = PsiDocumentManager.getInstance(project).getDocument(entry.getKey());
      if (document == null) continue;
      List<StringOperation> edits = entry.getValue();
      edits.sort(Comparator.comparingInt((StringOperation e) -> e.getRange().getStartOffset()).reversed());
      for (StringOperation edit : edits) document.replaceString(edit.getRange().getStartOffset(), edit.getRange().getEndOffset(), edit.getReplacement());
      PsiDocumentManager.getInstance(project).commitDocument(document);
    }
    for (FileOperation operation : operations) {
      if (!(operation instanceof FileOperation.RenameFile renameFile)) continue;
      try {
        renameFile.getFile().rename(RenameTargets.class, renameFile.getNewName());
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }
}

// Stand-in for the host platform's PsiModificationTracker: counts the changes of the project's PSI (edits and reparses).
package com.intellij.psi.util;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;

import java.util.function.Predicate;

public interface PsiModificationTracker extends ModificationTracker {
  /** As a dependency of a cached value: any change of any PSI. */
  Object MODIFICATION_COUNT = new Object() {
    @Override
    public String toString() {
      return "PSI modification count";
    }
  };

  /** As a dependency of a cached value: changes always, so the value is computed on each request. */
  ModificationTracker EVER_CHANGED = ModificationTracker.EVER_CHANGED;

  static PsiModificationTracker getInstance(Project project) {
    return PsiManager.getInstance(project).getModificationTracker();
  }

  /** A tracker that counts only changes of files in the languages the condition accepts. */
  ModificationTracker forLanguages(Predicate<? super Language> condition);

  ModificationTracker forLanguage(Language language);
}

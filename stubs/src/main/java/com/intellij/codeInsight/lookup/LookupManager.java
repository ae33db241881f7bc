// Stand-in for the host platform's LookupManager: shows a lookup of given variants in an editor (kept as the active one).
package com.intellij.codeInsight.lookup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.util.List;

public class LookupManager {
  private static final LookupManager INSTANCE = new LookupManager();
  private Lookup activeLookup;

  public static LookupManager getInstance(Project project) {
    return INSTANCE;
  }

  public Lookup showLookup(Editor editor, LookupElement... items) {
    if (items.length == 0) return null;
    activeLookup = new Lookup(List.of(items));
    return activeLookup;
  }

  public Lookup getActiveLookup() {
    return activeLookup;
  }
}

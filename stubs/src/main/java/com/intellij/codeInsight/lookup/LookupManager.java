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

  /**
   * The gesture {@code select TEXT} while a lookup is shown: picks the item shown with that text (as Enter on it does)
   * and closes the lookup. False when no lookup is shown.
   */
  public static boolean selectInShownLookup(String text, java.io.PrintStream out) {
    Lookup lookup = INSTANCE.activeLookup;
    if (lookup == null) return false;
    List<String> shown = new java.util.ArrayList<>();
    for (LookupElement item : lookup.getItems()) {
      String itemText = item.getPresentation().getItemText();
      shown.add(itemText);
      if (itemText == null || !itemText.equals(text.strip())) continue;
      INSTANCE.activeLookup = null;
      lookup.selectItem(item);
      com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
      out.println("Chosen '" + itemText + "'.");
      return true;
    }
    out.println("No item '" + text.strip() + "' in the lookup; it shows " + shown + ".");
    return true;
  }
}

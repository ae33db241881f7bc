// Stand-in for the host platform's EditorActionManager: handlers for edits the editor refuses (reported to the log).
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ReadOnlyFragmentModificationException;

public final class EditorActionManager {
  private static final EditorActionManager INSTANCE = new EditorActionManager();

  public static EditorActionManager getInstance() {
    return INSTANCE;
  }

  public ReadonlyFragmentModificationHandler getReadonlyFragmentModificationHandler(Document document) {
    return e -> Logger.getInstance(EditorActionManager.class).warn("Read-only fragment: " + e.getMessage());
  }

  /** Handles an edit refused in a guarded range. */
  public interface ReadonlyFragmentModificationHandler {
    void handle(ReadOnlyFragmentModificationException e);
  }
}

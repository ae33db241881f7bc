// Stand-in for the host platform's XmlTagNameSynchronizer: keeps open and close tag names in step while editing
// (no synchronization runs here, so the action just runs).
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;

public final class XmlTagNameSynchronizer {
  private XmlTagNameSynchronizer() {
  }

  public static void runWithoutCancellingSyncTagsEditing(Document document, Runnable runnable) {
    runnable.run();
  }
}

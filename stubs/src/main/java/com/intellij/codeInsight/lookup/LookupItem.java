// Stand-in for the host platform's LookupItem: what a typed completion character adds after the inserted variant.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;
import com.intellij.openapi.editor.Editor;

public final class LookupItem {
  private LookupItem() {
  }

  public static TailType handleCompletionChar(Editor editor, LookupElement item, char completionChar) {
    return switch (completionChar) {
      case ' ' -> TailType.SPACE;
      default -> TailType.NONE;
    };
  }
}

// Stand-in for the host platform's TailType: text added after an inserted completion variant.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;

public abstract class TailType {
  public static final TailType NONE = new TailType() {
    @Override
    public int processTail(Editor editor, int tailOffset) {
      return tailOffset;
    }
  };

  /**
   * This stub always inserts; the platform steps over a space already there.
   */
  public static final TailType SPACE = new TailType() {
    @Override
    public int processTail(Editor editor, int tailOffset) {
      editor.getDocument().insertString(tailOffset, " ");
      editor.getCaretModel().moveToOffset(tailOffset + 1);
      return tailOffset + 1;
    }
  };

  public abstract int processTail(Editor editor, int tailOffset);
}

// Stand-in for the host platform's TemplateActionContext: the file and range a live template would go to.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/**
 * create drops its surrounding flag, which the platform keeps for isSurrounding(); this stub
 * offers no such getter.
 */
public final class TemplateActionContext {
  private final PsiFile file;
  private final Editor editor;
  private final int startOffset;
  private final int endOffset;

  private TemplateActionContext(PsiFile file, Editor editor, int startOffset, int endOffset) {
    this.file = file;
    this.editor = editor;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  public static TemplateActionContext expanding(PsiFile file, int offset) {
    return new TemplateActionContext(file, null, offset, offset);
  }

  public static TemplateActionContext create(PsiFile file, Editor editor, int startOffset, int endOffset, boolean surrounding) {
    return new TemplateActionContext(file, editor, startOffset, endOffset);
  }

  public PsiFile getFile() {
    return file;
  }

  public Editor getEditor() {
    return editor;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }
}

// Stand-in for the host platform's ExpressionContext: where a template variable is computed.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public interface ExpressionContext {
  Project getProject();

  Editor getEditor();

  int getStartOffset();
}

// Stand-in for the host platform's ProjectDisposeAwareDocumentListener: a document listener that stops with its project.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.project.Project;

public final class ProjectDisposeAwareDocumentListener {
  private ProjectDisposeAwareDocumentListener() {
  }

  public static DocumentListener create(Project project, DocumentListener listener) {
    return new DocumentListener() {
      @Override
      public void beforeDocumentChange(DocumentEvent event) {
        if (!project.isDisposed()) listener.beforeDocumentChange(event);
      }

      @Override
      public void documentChanged(DocumentEvent event) {
        if (!project.isDisposed()) listener.documentChanged(event);
      }
    };
  }
}

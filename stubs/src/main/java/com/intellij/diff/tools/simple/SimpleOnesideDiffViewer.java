// Stand-in for the host platform's SimpleOnesideDiffViewer: a diff viewer of a single content.
package com.intellij.diff.tools.simple;

import com.intellij.diff.DiffContext;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.ContentDiffRequest;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.base.DiffViewerBase;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SimpleOnesideDiffViewer extends DiffViewerBase {
  private final JScrollPane component;

  public SimpleOnesideDiffViewer(DiffContext context, DiffRequest request) {
    super(context, request);
    // This always shows the first content; the platform viewer shows whichever side is not empty.
    JTextArea text = new JTextArea(((DocumentContent) ((ContentDiffRequest) request).getContents().get(0)).getDocument().getText());
    text.setEditable(false);
    component = new JScrollPane(text);
  }

  @Override
  public JComponent getComponent() {
    return component;
  }
}

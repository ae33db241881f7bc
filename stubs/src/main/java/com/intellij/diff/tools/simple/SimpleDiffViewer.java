// Stand-in for the host platform's SimpleDiffViewer: the side-by-side diff viewer (two text areas).
package com.intellij.diff.tools.simple;

import com.intellij.diff.DiffContext;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.base.TextDiffViewerBase;
import com.intellij.diff.util.Side;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import java.util.List;

public class SimpleDiffViewer extends TextDiffViewerBase<SimpleDiffChange> {
  private final JTextArea left = new JTextArea();
  private final JTextArea right = new JTextArea();
  private final JSplitPane component = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(left), new JScrollPane(right));

  public SimpleDiffViewer(DiffContext context, DiffRequest request) {
    super(context, request);
    // Both sides are read-only text areas; the platform viewer shows editors, which are editable
    // when the file's document is writable.
    left.setEditable(false);
    right.setEditable(false);
    component.setResizeWeight(0.5);
    rediff();
    onChangesUpdated();
  }

  @Override
  protected SimpleDiffChange createChange(int startLine1, int endLine1, int startLine2, int endLine2) {
    return new SimpleDiffChange(startLine1, endLine1, startLine2, endLine2);
  }

  public List<SimpleDiffChange> getDiffChanges() {
    return getChanges();
  }

  @Override
  protected void onChangesUpdated() {
    left.setText(getDocument(Side.LEFT).getText());
    right.setText(getDocument(Side.RIGHT).getText());
  }

  @Override
  protected void scrollToChange(SimpleDiffChange change) {
    left.setCaretPosition(offset(getDocument(Side.LEFT), change.getStartLine(Side.LEFT)));
    right.setCaretPosition(offset(getDocument(Side.RIGHT), change.getStartLine(Side.RIGHT)));
  }

  @Override
  public JComponent getComponent() {
    return component;
  }
}

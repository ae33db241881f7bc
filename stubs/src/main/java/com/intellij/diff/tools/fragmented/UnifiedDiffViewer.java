// Stand-in for the host platform's UnifiedDiffViewer: the one-column diff viewer (removed lines with "-", added with "+").
package com.intellij.diff.tools.fragmented;

import com.intellij.diff.DiffContext;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.base.TextDiffViewerBase;
import com.intellij.diff.util.Side;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.util.List;

public class UnifiedDiffViewer extends TextDiffViewerBase<UnifiedDiffChange> {
  private final JTextArea text = new JTextArea();
  private final JScrollPane component = new JScrollPane(text);

  public UnifiedDiffViewer(DiffContext context, DiffRequest request) {
    super(context, request);
    // This is read-only text with "- " and "+ " prefixes, and with no scrollToChange the next
    // change is never scrolled to; the platform viewer uses an editor that highlights blocks and
    // scrolls to them.
    text.setEditable(false);
    rediff();
    onChangesUpdated();
  }

  @Override
  protected UnifiedDiffChange createChange(int startLine1, int endLine1, int startLine2, int endLine2) {
    return new UnifiedDiffChange(startLine1, endLine1, startLine2, endLine2);
  }

  /** The changes still shown. */
  public List<UnifiedDiffChange> getDiffChanges() {
    return getChanges();
  }

  @Override
  protected void onChangesUpdated() {
    List<String> leftLines = lines(getDocument(Side.LEFT).getText());
    List<String> rightLines = lines(getDocument(Side.RIGHT).getText());
    StringBuilder sb = new StringBuilder();
    int line = 0;
    for (UnifiedDiffChange change : getChanges()) {
      for (; line < change.getStartLine(Side.LEFT); line++) sb.append("  ").append(leftLines.get(line));
      for (int k = change.getStartLine(Side.LEFT); k < change.getEndLine(Side.LEFT); k++) sb.append("- ").append(leftLines.get(k));
      for (int k = change.getStartLine(Side.RIGHT); k < change.getEndLine(Side.RIGHT); k++) sb.append("+ ").append(rightLines.get(k));
      line = change.getEndLine(Side.LEFT);
    }
    for (; line < leftLines.size(); line++) sb.append("  ").append(leftLines.get(line));
    text.setText(sb.toString());
  }

  @Override
  public JComponent getComponent() {
    return component;
  }
}
